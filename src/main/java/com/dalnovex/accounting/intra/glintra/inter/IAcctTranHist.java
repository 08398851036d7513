package com.dalnovex.accounting.intra.glintra.inter;

import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;

import java.text.ParseException;
import java.util.List;

/**
 * 自营账户动户查询
 */
public interface IAcctTranHist {

    /**
     * 账户在交易日期区间(yyyyMMdd，含两端，可为空)内的交易
     */
    List<TranHistEntity> acctTranQuery(TranHistEntity tranHistEntity, String startDate, String endDate) throws ParseException;
}
