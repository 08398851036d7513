/*
 * Closes the batch. It starts the intraday entry-grouping timer job, sets the system row's
 * batch-finished flag to Y and resets the timer status of time-flagged source systems. This undoes
 * what AcBatchStartStep sets at batch start: that step stops the same job by the shared TIME_JOB
 * name and sets the flag to N.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTimeJobInfo;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTimeJobInfoDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.sonic.sdk.services.ISonicSDKService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service(value = "acBatchEndStep")
public class AcBatchEndStep extends AbstractTStep {

    private static final Logger log = LoggerFactory
            .getLogger(AcBatchEndStep.class);

    @Resource
    private ISonicSDKService sonicSDKService;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTimeJobInfoDao glTimeJobInfoDao;
    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        startTimeJob();
        // The system row is read fresh through the DAO and written back by updateBySeqNo, so only
        // the flag changes on the loaded row.
        GlSystem glSystem = glSystemDao.getDate();
        glSystem.setBatchFinishedFlag("Y");
        glSystemDao.update("updateBySeqNo",glSystem);
        resetTimerStatus();
    }

    /**
     * Looks up the job id by the name AcBatchStartStep.TIME_JOB. If no row is configured, the
     * error is logged and the step goes on without starting any job.
     */
    private void startTimeJob(){
        GlTimeJobInfo glTimeJobInfo = new GlTimeJobInfo();
        glTimeJobInfo.setJobName(AcBatchStartStep.TIME_JOB);
        glTimeJobInfo = (GlTimeJobInfo)this.glTimeJobInfoDao.selectOne("selectOne",glTimeJobInfo);
        if(glTimeJobInfo == null) {
            log.error("定时job:日间分录分组定时任务的id没有在数据库中配置");
            return;
        }
        sonicSDKService.startTimerJob(glTimeJobInfo.getJobId());
        log.info("定时job:日间分录分组定时任务开始启动");
    }

    /**
     * Every source system with timeFlag Y gets timerStatus R, and all of them are written in one
     * batch update.
     */
    private void resetTimerStatus(){
        GlSourceSystemDef queryParam = new GlSourceSystemDef();
        queryParam.setTimeFlag("Y");
        List<GlSourceSystemDef> glSourceSystemDefs = glSourceSystemDefDao.selectList(queryParam);
        for(GlSourceSystemDef glSourceSystemDef : glSourceSystemDefs){
            glSourceSystemDef.setTimerStatus("R");
        }
        glSourceSystemDefDao.updateAddBatch(glSourceSystemDefs);
    }

}
