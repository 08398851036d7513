package com.dalnovex.accounting.intralending.api;

/**
 * 内部资金拆借到期收回
 */
public interface IntraLendingRec {

    /**
     * 到期日不晚于会计日期的存续拆借置为已收回
     */
    void execute();
}
