package com.dalnovex.accounting.report.service;

import com.dalnovex.accounting.report.api.AsliprInfoCheckResultService;

import org.springframework.stereotype.Service;

/**
 * 资产负债报表核对结果
 */
@Service
public class AsliprInfoCheckResultServiceImpl implements AsliprInfoCheckResultService {
}
