/*
 * Sets the system record's check flag to "Y" with sequence number "0". CheckPostAndGroupStep only
 * builds its segments while this flag is "Y", and resets it to "N" when it does.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 修改校验标志
 */
@Service("changeFlagForCheckStep")
public class ChangeFlagForCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(ChangeFlagForCheckStep.class);
    @Resource
    private GlSystemDao glSystemDao;

    public void exe(NormalStepContext normalStepContext) {
        GlSystem glSystem = new GlSystem();
        glSystem.setIsCheck("Y");
        // The system record is updated by primary key, so the sequence number "0" selects which
        // row gets the flag.
        glSystem.setSeqNo("0");
        glSystemDao.updateByPrimaryKey(glSystem);
    }
}
