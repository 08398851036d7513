/*
 * Applies product subject changes to the ledger. The step asks IChangeSubjectByProd for the
 * records to process and passes each one, in list order, to changeSubjectByLedger. Any exception
 * is logged with its message and rethrown, so the step fails.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlProdSubjectChange;
import com.dalnovex.accounting.engine.api.IChangeSubjectByProd;
import com.dalnovex.accounting.engine.dao.impl.GlProdSubjectChangeDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The bean name ends in "Stepp", and a job must refer to it by exactly that name.
 */
@Service("updateGledgerPostBalDetailForSubjectMergerStepp")
public class UpdateGledgerPostBalDetailForSubjectMergerStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(UpdateGledgerPostBalDetailForSubjectMergerStep.class);

    @Resource
    private IChangeSubjectByProd changeSubjectByProdService;

    @Resource
    private GlProdSubjectChangeDao glProdSubjectChangeDao;

    private static Logger logger = LoggerFactory.getLogger(UpdateGledgerPostBalDetailForSubjectMergerStep.class);

    public void exe(NormalStepContext batchContext) {
        logger.info("updateGledgerPostBalDetailForSubjectMergerStepp begin...");
        try {
            /**不做其他筛选，查出的数据全部处理*/
            List<GlProdSubjectChange> dealData = changeSubjectByProdService.getDealData();
            // A null or empty result only logs a message, and the step still completes.
            if (BusiUtil.isNotNull(dealData)) {
                for (final GlProdSubjectChange glProdBranchChange : dealData) {
                    // An exception from one record ends the loop, so later records in the list are
                    // not processed in this run.
                    changeSubjectByProdService.changeSubjectByLedger(glProdBranchChange);
                }
            } else {
                logger.info("There is no data to process");
            }
        } catch (Exception e) {
            // Only the message is logged here, and the same exception is rethrown unchanged.
            logger.error("updateGledgerPostBalDetailForSubjectMergerStepp processing failed, error cause message is {}", e.getMessage());
            throw e;
        }

    }
}
