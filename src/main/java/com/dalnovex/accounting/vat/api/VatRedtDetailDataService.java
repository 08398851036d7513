package com.dalnovex.accounting.vat.api;

/**
 * 公共建设征收报表-减免税额度明细表的基础数据
 */
public interface VatRedtDetailDataService {

    /**
     * 重做会计日期的减免税额度明细
     */
    void genData();
}
