package com.dalnovex.accounting.report.api;

/**
 * 业务状况表核对结果
 */
public interface BusinessSituationCheckResultService {
}
