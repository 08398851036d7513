package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.report.api.BusinessSituationCheckResultService;

import org.springframework.stereotype.Service;

/**
 * 业务状况表核对结果
 */
@Service
public class BusinessSituationCheckResultServiceImpl implements BusinessSituationCheckResultService {
}
