package com.dalnovex.accounting.intralending.api;

/**
 * 内部资金拆借计息
 */
public interface IntraLending {

    /**
     * 对会计日期在存续期内的拆借按日计提利息
     */
    void execute();
}
