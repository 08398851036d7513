/*
 * Runs the standard-entry check for one posting date and source system, both read from a JSON
 * string in the step parameter online.batch.attrparam. The body object of that JSON supplies
 * postDate and systemId, which go to StandardEntryService.checkStandardEntry. JSON that cannot be
 * parsed, or that has no body, raises a SERVICE0013 exception.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.standardentry.api.StandardEntryService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.utils.JsonUtils;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 标准分录信息核对
 *
 */
@Service
public class GlStandardEntryCheckStep extends AbstractTStep {
    private static final Logger logger = LoggerFactory.getLogger(GlStandardEntryCheckStep.class);

    //标准分录api
    @Resource
    private StandardEntryService standardEntryService;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        String context = (String) normalStepContext.getParam("online.batch.attrparam");
        Map conMap;
        try {
            // A parse error, or a body that is not an object and so fails the cast, is caught
            // below and rethrown as SERVICE0013 carrying the message.
            conMap = (Map) JsonUtils.jsonStringToMap(context).get("body");
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw Exceptions.createException("SERVICE0013", new Object[]{e.getMessage()});
        }
        // Reached when the JSON parses but body is absent or null; the exception then names body.
        if (conMap == null) {
            throw Exceptions.createException("SERVICE0013", new Object[]{"body"});
        }
        String runDateStr = (String) conMap.get("postDate");
        String systemId = (String) conMap.get("systemId");
        // postDate arrives as a string and is turned into a Date by BusiUtil.convertStr2Date
        // before the check is called.
        Date postDate = BusiUtil.convertStr2Date(runDateStr);
        standardEntryService.checkStandardEntry(postDate, systemId);
    }
}
