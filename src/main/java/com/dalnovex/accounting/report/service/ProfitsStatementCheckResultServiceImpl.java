package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.report.api.ProfitsStatementCheckResultService;

import org.springframework.stereotype.Service;

/**
 * 损益表核对结果
 */
@Service
public class ProfitsStatementCheckResultServiceImpl implements ProfitsStatementCheckResultService {
}
