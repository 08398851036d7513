/*
 * Starts the single-system file processing job for one system named by the step parameter
 * "systemId". It first checks that the system is defined and returns quietly while the GlSystem
 * batch-finished flag is "N". It then loads pending FILE records whose running flag is "N" and
 * calls startJob through the SDK service, passing the record as JSON. The job id comes from the
 * job-info row named INP_SINGLE_SYSTEM_FILE_DEAL. FileRunningCheck sets the running flag back to
 * "N", which makes a system's records match this query again.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTimeJobInfo;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTimeJobInfoDao;
import com.dalnovex.accounting.job.base.FileOKCheckComponent;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.online.util.TracerUtils;
import com.dalnovex.sonic.sdk.services.ISonicSDKService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 系统检查时间达到 时识别文件并启动文件处理流程
 */

@Service("fileOkTimeForRun")
public class FileOkTimeForRun extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(FileOkTimeForRun.class);

    /**
     * Looked up in the job-info table on each iteration to find the job id to start.
     */
    private static final String JOB_NAME = "INP_SINGLE_SYSTEM_FILE_DEAL";

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private FileOKCheckComponent fileOkCheckComponent;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;

    @Resource
    private GlTimeJobInfoDao glTimeJobInfoDao;

    @Resource
    private ISonicSDKService httpClientSonicSDKService;

    @Override
    public void exe(NormalStepContext batchContext) {
        // The parameter is cast to String, so a value of any other type fails with
        // ClassCastException.
        String systemId = (String) batchContext.getParam("systemId");
        if(BusiUtil.isNull(systemId)){
            throw Exceptions.createException("COASUMMARY0001", "系统");
        }
        // 校验系统号和系统参数
        GlSourceSystemDef queryParam = new GlSourceSystemDef();
        queryParam.setSystemId(systemId);
        GlSourceSystemDef glSourceSystemDef = glSourceSystemDefDao.selectByPrimaryKey(queryParam);
        // An unknown system id throws ONLINE0182 before the batch state is read.
        if (BusiUtil.isNull(glSourceSystemDef)) {
            throw Exceptions.createException("ONLINE0182", systemId);
        }
        GlSystem glSystem = glSystemDao.selectOne(new GlSystem());
        // Returning here, rather than throwing, lets the step end normally without starting any
        // job.
        if (BusiUtil.isEquals(glSystem.getBatchFinishedFlag(), "N")){
            return ;
        }
        BsFileCheck bsFileCheck = new BsFileCheck();
        //获取所有未完成的OK文件检查的日期配置信息
        bsFileCheck.setOkFlag("N");
        bsFileCheck.setSendType("FILE");
        bsFileCheck.setRunningFlag("N");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectNoOkChannel",bsFileCheck);
        // No pending records for this system means there is nothing to start.
        if (BusiUtil.isNull(bsFileChecks)){
            return ;
        }
        bsFileChecks = bsFileCheckDao.forDateChange(bsFileChecks);
        acMappingParamInitComponent.getGlSourceSystemDefMapping();
        Map<String, String> systemMap = new HashMap<>();
        for (BsFileCheck fileCheck : bsFileChecks){
            // Only the first record for each system id starts a job; later records for the same
            // system are skipped and are not sent.
            if (BusiUtil.isNotNull(systemMap.get(fileCheck.getSystemId()))){
                continue;
            }
            systemMap.put(fileCheck.getSystemId(), fileCheck.getSystemId());
            String  localFilePath = fileCheck.getLocalFileName().replace("*DATE*",BusiUtil.convertDate2Str(fileCheck.getTranDate()));
            //将路径中倒数第二个参数改为OK
            int indexOf = localFilePath.lastIndexOf('/');
            indexOf = localFilePath.lastIndexOf('/', indexOf - 1);
            localFilePath = localFilePath.substring(0,indexOf+1).concat("OK");

            GlTimeJobInfo glTimeJobInfo = new GlTimeJobInfo();
            glTimeJobInfo.setJobName(JOB_NAME);
            glTimeJobInfo = glTimeJobInfoDao.selectOne("selectOne", glTimeJobInfo);
            if (BusiUtil.isNull(glTimeJobInfo)) {
                // A missing job configuration throws, but jobs already started for earlier records
                // stay started.
                throw  Exceptions.createException("SONICSDK0001", JOB_NAME);
            }
            String jobId = glTimeJobInfo.getJobId();
            // Each start gets a fresh operation id from TracerUtils.
            String operationId = TracerUtils.generate();
            Map<String, String> attrParam = new HashMap<>();
            attrParam.put("jobId", jobId);
            attrParam.put("operationId", operationId);
            // The record as adjusted by forDateChange is serialized, so the started job sees those
            // values, not the raw query result.
            attrParam.put("online.batch.attrparam", JSONS.toJSONString(fileCheck));
            // The system id sent is the step parameter, not the record's own field.
            attrParam.put("systemId", systemId);
            // 启动单系统文件处理job
            httpClientSonicSDKService.startJob(jobId, operationId, attrParam);
            log.info("单系统文件处理调用：" + fileCheck.getSystemId()+" 流水信息内容："+fileCheck.toString());
        }
    }
}
