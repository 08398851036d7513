package com.dalnovex.accounting.foreign.exchange.api;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;

import java.util.List;

/**
 * 内部平盘确认
 */
public interface InternalFlatPlateComfirmService {

    /**
     * 平盘参数币种的内部平盘科目账户余额结转至外汇敞口科目，登记平盘交易并记账
     *
     * @param glFlatPlateParam 平盘参数
     * @param glAcctList       内部平盘科目的账户
     */
    void flatPlateComfirm(GlFlatPlateParam glFlatPlateParam, List<GlAcct> glAcctList);
}
