package com.dalnovex.accounting.report.api;

/**
 * 利润表核对结果
 */
public interface IncomeStatementCheckResultService {
}
