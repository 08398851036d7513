/*
 * Reads historical transaction files for a batch page by page and forwards each page to the
 * message-input component. getPageList finds the batch row whose local file name equals the node
 * id and picks a system-specific reader through SystemDefFactory, using the context's systemId. It
 * tags each row with data flag INP and stores the batch row in the context. writeChunk passes the
 * page to MqInpComponent with the tag INPFILE and the batch number.
 */
package com.dalnovex.accounting.job.file;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.job.base.FileDetailImportComponent;
import com.dalnovex.accounting.job.mq.MqInpComponent;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.StepContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 读取历史流水文件使用
 */
@Service("fileHistDetailImportStep")
public class FileHistDetailImportStep extends FileDetailImportComponent<BsGlTranHist, BsGlTranHist> {
    private static final Logger log = LoggerFactory.getLogger(FileHistDetailImportStep.class);
    private static final int ERROR_DESC_LENGTH = 4000;
    @Resource
    private MqInpComponent mqInpComponent;
    @Resource
    private GlBatchTranDao glBatchTranDao;
    @Resource
    private SftpProperties config;

    @Override
    public List<BsGlTranHist> getPageList(StepContext batchContext, int offset) {
        String batchNo = (String) batchContext.getParam("batchNo");
        DataLocation dataLocation = batchContext.getDataLocation();
        log.info("\u83b7\u53d6PageList\u5f00\u59cbnode={},tableId={}\uff0cstepName={}",
                new Object[]{dataLocation.getNodeId(), dataLocation.getTableId(), batchContext.getStepName()});
        GlBatchTran glBatchTran = new GlBatchTran();
        glBatchTran.setBatchNo(batchNo);
        glBatchTran.setLocalFileName(dataLocation.getNodeId());
        // The batch number and node id must identify one batch row; with none, FILE0001 is thrown
        // before any file access.
        glBatchTran = glBatchTranDao.selectOne(glBatchTran);
        if (BusiUtil.isNull(glBatchTran)) {
            log.info("\u767b\u8bb0\u603b\u8d26\u6279\u91cf\u6587\u4ef6\u5904\u7406\u4e3b\u8868gl_batch_tran\u6ca1\u6709\u6570\u636e_batchNo\uff1a{}", batchNo);
            throw Exceptions.createException("FILE0001");
        }
        List<BsGlTranHist> bsGlTranHistPoList = new ArrayList<>();
        try {
            File localFile = new File(glBatchTran.getLocalFilePath(), glBatchTran.getLocalFileName());
            // A missing systemId parameter fails inside this try block and is handled like any
            // other read failure.
            SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef(batchContext.getParam("systemId").toString());
            // Reads up to one runtime page of rows, starting at offset, from the absolute path of
            // the joined local directory and file name.
            bsGlTranHistPoList = systemCommentService.readFileTranHistToList(localFile.getAbsolutePath(), offset, batchContext.getRuntimeProperties().getPageSize());
            if (BusiUtil.isNotNull(bsGlTranHistPoList)) {
                //设置数据标志为INP
                bsGlTranHistPoList.forEach(item -> item.setDataFlag("INP"));
            }
            log.error("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u7684\u672c\u5730\u5730\u5740_glBatchTran.getLocalFilePath()_{},glBatchTran.getLocalFileName_{}", glBatchTran.getLocalFilePath(), glBatchTran.getLocalFileName());
            // Status Z and the texts are set only on the in-memory row, which is then placed in
            // the context.
            glBatchTran.setBatchStatus("Z");
            glBatchTran.setErrorDesc("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u6210\u529f-\u65e5\u95f4\u6d41\u6c34\u5904\u7406\u8282\u70b9");
            glBatchTran.setNarrative("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u6210\u529f-\u65e5\u95f4\u6d41\u6c34\u5904\u7406\u8282\u70b9\uff1b\u672c\u5730\u8def\u5f84\uff1a" + glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
            glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        } catch (Exception e) {
            // Unlike the account balance import, a failure is not rethrown: the row gets status F
            // with error text capped at 4000 characters, context STATUS becomes F, and the list
            // returned below is whatever had been assigned, empty if the reader never returned.
            log.error("fileHistDetailImportStep\u4e2d\u9519\u8bef\u5185\u5bb9_{}", e.toString());
            glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glBatchTran.setBatchStatus("F");
            glBatchTran.setNarrative("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u5931\u8d25-\u65e5\u95f4\u6d41\u6c34\u5904\u7406\u8282\u70b9\uff1b\u672c\u5730\u8def\u5f84\uff1a" + glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
            String errorDesc = "\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u5931\u8d25-\u65e5\u95f4\u6d41\u6c34\u5904\u7406\u8282\u70b9\uff1b\u9519\u8bef\u5806\u6808\uff1a" + e.toString();
            if (errorDesc.length() > ERROR_DESC_LENGTH) {
                errorDesc = errorDesc.substring(0, ERROR_DESC_LENGTH);
                glBatchTran.setErrorDesc(errorDesc);
            } else {
                glBatchTran.setErrorDesc(errorDesc);
            }
            batchContext.setParam("STATUS", "F");
        }
        batchContext.setParam("glBatchTran", glBatchTran);
        return bsGlTranHistPoList;
    }

    @Override
    public void writeChunk(StepContext batchContext, List<BsGlTranHist> item) {
        String batchNo = (String) batchContext.getParam("batchNo");
        // A true result from onMessage sets context STATUS to B; a false result leaves STATUS as
        // it was.
        Boolean istrue = mqInpComponent.onMessage(item, "INPFILE", batchNo);
        if (istrue) {
            batchContext.setParam("STATUS", "B");
        }
    }
}
