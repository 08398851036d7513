package com.dalnovex.accounting.settle.api;

/**
 * 系统间清算的净额轧差
 */
public interface NettingSettleService {

    /**
     * 会计日期核对通过的系统间清算分录，按系统、机构、币种、科目的借贷净额反向记账轧平
     */
    void netting();
}
