package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.report.api.IncomeStatementCheckResultService;

import org.springframework.stereotype.Service;

/**
 * 利润表核对结果
 */
@Service
public class IncomeStatementCheckResultServiceImpl implements IncomeStatementCheckResultService {
}
