package com.dalnovex.accounting.ledger.api;

/**
 * 总账余额校验服务
 */
public interface LedgerBalCheck {

    /**
     * 分户账科目余额(按产品汇总)与产品余额核对，结果登记总分核对结果
     */
    void checkLedgerBalAndProdBal();
}
