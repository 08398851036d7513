/*
 * Runs fee amortization by handing the current system record from glStor to the day-end
 * amortization batch. The whole result depends on that call.
 */
package com.dalnovex.accounting.fee.service;

import com.dalnovex.accounting.amortaccr.DayEndAmortBatchService;
import com.dalnovex.accounting.fee.api.AmortBaseService;
import com.dalnovex.accounting.manager.GlStor;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 费用摊销：费用的摊销登记在摊销计提信息(amort_accr_info)中，与日终摊销同一处理
 */
@Service
public class AmortBaseServiceImpl implements AmortBaseService {

    @Resource
    private DayEndAmortBatchService dayEndAmortBatchService;
    @Resource
    private GlStor glStor;

    @Override
    public void amortizeProcess() {
        dayEndAmortBatchService.acctAmort(glStor.getGlSystem());
    }
}
