package com.dalnovex.accounting.report.api;

/**
 * 损益表核对结果
 */
public interface ProfitsStatementCheckResultService {
}
