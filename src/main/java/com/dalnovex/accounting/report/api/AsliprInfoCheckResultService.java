package com.dalnovex.accounting.report.api;

/**
 * 资产负债报表核对结果
 */
public interface AsliprInfoCheckResultService {
}
