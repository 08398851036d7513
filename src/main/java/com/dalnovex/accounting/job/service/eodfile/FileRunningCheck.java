/*
 * Marks one system's file processing as finished by updating its check records through
 * "updateBySystemAndRunEnd" with running flag "N" and end flag "I". The system id comes from the
 * step parameter "systemId" and is passed on without a null check.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 系统文件传递完成标志更新及文件获取校验
 */
@Service("fileRunningCheck")
public class FileRunningCheck extends AbstractTStep {

    private static final Logger loger = LoggerFactory.getLogger(FileRunningCheck.class);

    private static final String SYSTEM_ID = "systemId";

    @Resource
    private BsFileCheckDao bsFileCheckDao;


    @Override
    public void exe(NormalStepContext batchContext) {
        String systemId = (String) batchContext.getParam(SYSTEM_ID);
        BsFileCheck batchFileCheck = new BsFileCheck();
        batchFileCheck.setSystemId(systemId);
        batchFileCheck.setRunningFlag("N");
        batchFileCheck.setEndFlag("I");
        //更新单系统文件处理完成状态
        bsFileCheckDao.update("updateBySystemAndRunEnd",batchFileCheck);
    }
}
