/*
 * Starts a file-error handling job once per source system that has pending file checks. It selects
 * rows with okFlag Y, sendType FILE, runningFlag N and endFlag I. For each system id seen for the
 * first time, it looks up the source-system definition. Only systems whose timeFlag is Y get
 * startJobOnline with job INP_SINGLE_SYSTEM_FILE_ERROR_DEAL, mode "Time", the row as JSON and the
 * system id. Later rows of the same system are skipped, so only the first row is sent.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.sonicsdk.AcSonicSDKService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * EOD处理(汇总文件接入处理之后)
 *
 **/
@Service("fileErrorDealStep")
public class FileErrorDealStep extends AbstractTStep {

    private static final Logger log           = LoggerFactory.getLogger(FileErrorDealStep.class);
    private static final Logger loger         = LoggerFactory.getLogger(FileErrorDealStep.class);

    @Resource
    private BsFileCheckDao                batchFileCheckDao;
    @Resource
    private AcSonicSDKService acSonicSdkService;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    /**
     * 按系统启动文件异常处理任务
     * @param batchContext      逻辑上下文
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        // 条件查询  okFlag=Y  sendType=FILE  runningFlag=N  endFlag=I
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setOkFlag("Y");
        bsFileCheck.setSendType("FILE");
        bsFileCheck.setRunningFlag("N");
        bsFileCheck.setEndFlag("I");
        List<BsFileCheck> batchFileChecks = batchFileCheckDao.selectList("selectBatchFileCheck", bsFileCheck);
        //获取、配置守护进程
        Map<String,GlSourceSystemDef> glSourceSystemDefMap = acMappingParamInitComponent.getGlSourceSystemDefMapping();
        // Tracks the system ids already handled. Key and value are the same, and only presence is
        // checked.
        Map<String,String> systemMap = new HashMap<>();

        for (BsFileCheck fileCheck : batchFileChecks) {
            //同个systemId走一次守护进程 启动一次
            if (BusiUtil.isNotNull(systemMap.get(fileCheck.getSystemId()))){
                continue;
            }
            // The id is recorded before the timeFlag test. Later rows of a system with no
            // definition, or with timeFlag other than Y, are then skipped without another lookup.
            systemMap.put(fileCheck.getSystemId(), fileCheck.getSystemId());

            GlSourceSystemDef sourceSystemDef = glSourceSystemDefMap.get(fileCheck.getSystemId());
            //判断 单个systemId是否需要守护进程
            if (Objects.isNull(sourceSystemDef) || !"Y".equals(sourceSystemDef.getTimeFlag())){
                continue;
            }
           // The JSON payload is the first selected row for this system, in the order
           // selectBatchFileCheck returns.
           acSonicSdkService.startJobOnline(JSONS.toJSONString(fileCheck),
                    "INP_SINGLE_SYSTEM_FILE_ERROR_DEAL",
                    "Time",
                    fileCheck.getSystemId());

        }

    }
}
