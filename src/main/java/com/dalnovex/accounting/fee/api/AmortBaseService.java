package com.dalnovex.accounting.fee.api;

/**
 * 费用摊销
 */
public interface AmortBaseService {

    /**
     * 到期费用摊销的计提与记账
     */
    void amortizeProcess();
}
