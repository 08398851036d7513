/*
 * Day-end entry point that logs the accounting date and runs the amortization accrual step.
 */
package com.dalnovex.accounting.amortaccr;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.job.service.amortaccr.AmortAccrInfoAccrStep;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 日终摊销：到期摊销的计提与记账，即摊销计提步骤的处理
 */
@Service
public class DayEndAmortBatchService {

    private static final Logger log = LoggerFactory.getLogger(DayEndAmortBatchService.class);

    @Resource
    private AmortAccrInfoAccrStep amortAccrInfoAccrStep;

    /**
     * 会计日期的日终摊销；计提步骤自取系统参数，不读步骤上下文
     */
    public void acctAmort(GlSystem glSystem) {
        log.info("日终摊销，会计日期{}", glSystem.getRunDate());
        // The GlSystem argument is used only for the log line above; the step is called with a
        // null context.
        amortAccrInfoAccrStep.exe(null);
    }
}
