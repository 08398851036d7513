/*
 * Starts a scheduler job by name. startJobOnline resolves the job id from gl_time_job_info and
 * fails with SONICSDK0001 when no row matches. It then sends the start request with a fresh
 * operation id and the caller's parameters as job attributes.
 */
package com.dalnovex.accounting.sonicsdk;

import com.dalnovex.accounting.dbmodel.GlTimeJobInfo;
import com.dalnovex.accounting.engine.dao.impl.GlTimeJobInfoDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.online.util.TracerUtils;
import com.dalnovex.sonic.sdk.services.ISonicSDKService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 会计的调度客户端：按作业名(gl_time_job_info)启动调度作业
 */
@Service
public class AcSonicSDKService {

    private static final Logger log = LoggerFactory.getLogger(AcSonicSDKService.class);

    @Resource
    private GlTimeJobInfoDao glTimeJobInfoDao;

    @Resource
    private ISonicSDKService httpClientSonicSDKService;

    /**
     * 启动一次联机批量作业
     *
     * @param attrParam 作业参数(online.batch.attrparam)，JSON
     * @param jobName   作业名
     * @param batchType 批量类型
     * @param systemId  来源系统
     */
    public void startJobOnline(String attrParam, String jobName, String batchType, String systemId) {
        GlTimeJobInfo glTimeJobInfo = new GlTimeJobInfo();
        glTimeJobInfo.setJobName(jobName);
        glTimeJobInfo = glTimeJobInfoDao.selectOne("selectOne", glTimeJobInfo);
        if (BusiUtil.isNull(glTimeJobInfo)) {
            throw Exceptions.createException("SONICSDK0001", jobName);
        }
        // The same operation id goes both as the call argument and as the operationId attribute,
        // so the run can be traced under one id.
        String operationId = TracerUtils.generate();
        Map<String, String> attr = new HashMap<>();
        attr.put("jobId", glTimeJobInfo.getJobId());
        attr.put("operationId", operationId);
        attr.put("online.batch.attrparam", attrParam);
        attr.put("batchType", batchType);
        attr.put("systemId", systemId);
        // The job id is likewise sent both as the first argument and as the jobId attribute.
        httpClientSonicSDKService.startJob(glTimeJobInfo.getJobId(), operationId, attr);
        // This line is logged only after startJob returns without throwing.
        log.info("启动作业{}：系统{}", jobName, systemId);
    }
}
