package com.dalnovex.accounting.tax.api;

import com.dalnovex.accounting.dbmodel.GlSystem;

/**
 * 非应计贷款收回税款服务
 */
public interface FyjLoanRecService {

    /**
     * 机构纳税主体转入收入的非应计利息，价税分离计提销项税并记账
     *
     * @param branch   机构
     * @param glSystem 系统参数
     */
    void fyjLoanRecServiceDeal(String branch, GlSystem glSystem);
}
