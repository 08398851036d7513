/*
 * Runs the new-to-old accounting reconciliation for a date range taken from the online batch
 * request. The request JSON comes from the step parameter online.batch.attrparam, and its body map
 * supplies startDate and endDate. These are passed, with the batchNo parameter, to
 * CreateOldAcctCheck.exe.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.check.CreateOldAcctCheck;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.utils.JsonUtils;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 新老会计对账
 */
@Service("createOldAcctCheckStep")
public class CreateOldAcctCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(CreateOldAcctCheckStep.class);
    @Resource
    private CreateOldAcctCheck createAcctCheck;

    public void exe(NormalStepContext normalStepContext) {
        String context = (String) normalStepContext.getParam("online.batch.attrparam");
        Map conMap;
        // Any parse failure, or a body that is not a map, is logged and reported as SERVICE0002.
        try {
            conMap = (Map) JsonUtils.jsonStringToMap(context).get("body");
        } catch (Exception e) {
            log.error(e.getMessage());
            throw Exceptions.createException("SERVICE0002");
        }
        // A JSON document without a body is reported with the same SERVICE0002 error as a parse
        // failure.
        if (conMap == null) {
            throw Exceptions.createException("SERVICE0002");
        }
        // Missing keys give null strings, which are passed on to the check unchanged.
        String start = (String) conMap.get("startDate");
        String end = (String) conMap.get("endDate");
        String batchNo = (String) normalStepContext.getParam("batchNo");
        createAcctCheck.exe(start, end, batchNo);
    }


}
