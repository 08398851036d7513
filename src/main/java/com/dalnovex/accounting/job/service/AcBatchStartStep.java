/*
 * Opens the batch in a fixed order. It pushes the accounting date to sonic, then checks that no
 * time-flagged source system still has a running file for the current run date. It then stops the
 * intraday entry-grouping timer job and sets the batch-finished flag to N. A failed check throws
 * SERVICE0017 before the job is stopped or the flag is written, so both are left as they were.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTimeJobInfo;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTimeJobInfoDao;
import com.dalnovex.accounting.job.base.PushRunDatetoSonicComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.sonic.sdk.services.ISonicSDKService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service(value = "acBatchStartStep")
public class AcBatchStartStep extends AbstractTStep {

    private static final Logger log = LoggerFactory
            .getLogger(AcBatchStartStep.class);

    /**
     * The job name is also the lookup key in the timer job table and is shared with
     * AcBatchEndStep, which restarts the job under the same name.
     */
    public final static String TIME_JOB = "日间分录分组定时任务";

    @Resource
    private ISonicSDKService httpClientSonicSDKService;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private PushRunDatetoSonicComponent pushRunDatetoSonicComponent;
    @Resource
    private GlTimeJobInfoDao glTimeJobInfoDao;
    @Resource
    private GlStor glStor;
    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;
    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        //推送会计日期到sonic
        pushRunDatetoSonicComponent.exec(batchContext);
        //执行前进行数据检查
        basicCheck();

        //关闭日间分录分组定时任务
        stopTimeJob();

        // The flag is written last, after the check has passed and the job has been stopped.
        GlSystem glSystem = glSystemDao.getDate();
        glSystem.setBatchFinishedFlag("N");
        //修改批处理标志
        glSystemDao.update("updateBySeqNo", glSystem);
    }

    /**
     * A missing job row is only logged; the step still continues and sets the batch flag.
     */
    private void stopTimeJob() {
        GlTimeJobInfo glTimeJobInfo = new GlTimeJobInfo();
        glTimeJobInfo.setJobName(TIME_JOB);
        glTimeJobInfo = (GlTimeJobInfo) this.glTimeJobInfoDao.selectOne("selectOne", glTimeJobInfo);
        if (glTimeJobInfo == null) {
            log.error("定时job:日间分录分组定时任务的id没有在数据库中配置");
            return;
        }
        httpClientSonicSDKService.stopTimerJob(glTimeJobInfo.getJobId());
        log.info("定时job:日间分录分组定时任务结束关闭");
    }


    /**
     * 基础校验，定时处理的源系统在当前运行日期不能有正在处理的文件
     */
    private void basicCheck() {
        log.error("单系统处理系统扫描开始。。。。。。。。。。。。。。");
        BsFileCheck batchFileCheck = new BsFileCheck();
        // The query template holds the current run date from glStor and runningFlag Y. Only
        // systemId changes on each loop pass, so the same object is reused for every source
        // system.
        batchFileCheck.setTranDate(glStor.getGlSystem().getRunDate());
        batchFileCheck.setRunningFlag("Y");
        GlSourceSystemDef glSourceSystemDef = new GlSourceSystemDef();
        glSourceSystemDef.setTimeFlag("Y");
        List<GlSourceSystemDef> glSourceSystemDefList = glSourceSystemDefDao.selectList(glSourceSystemDef);
        if (BusiUtil.isNotNull(glSourceSystemDefList)) {
            for (GlSourceSystemDef sourceTemp : glSourceSystemDefList) {
                batchFileCheck.setSystemId(sourceTemp.getSystemId());
                // Any row returned for any time-flagged system aborts the whole step with
                // SERVICE0017. If no source system has timeFlag Y, the check passes.
                List<BsFileCheck> batchFileCheckList = bsFileCheckDao.selectList("selectForEodBatchCheck", batchFileCheck);
                if (BusiUtil.isNotNull(batchFileCheckList)) {
                    throw Exceptions.createException("SERVICE0017");
                }
            }
        }


    }

}
