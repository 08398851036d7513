/*
 * Imports account-level balance files for a batch into the account balance table, one file per
 * node. beforePartition deletes existing account balances for every batch row in status P.
 * getNodeIdList returns the local file names of those same rows, and they come back as node ids in
 * the DataLocation. getPageList finds the batch row by node id, reads one page of the file from
 * the given offset and stores the batch row in the step context. writeChunk reads that row back
 * and passes the page to GenGlProdAcctBalStep for storage. A read failure records status F in its
 * own transaction and aborts with an exception.
 */
package com.dalnovex.accounting.job.file;

import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.job.base.FileDetailImportComponent;
import com.dalnovex.accounting.job.service.GenGlProdAcctBalStep;
import com.dalnovex.accounting.model.GlProdAcctBalModel;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * @Description:
 * 业务：总分复核读文件信息写入账户余额表
 */
@Service("fileGlProdAcctCheckImportStep")
public class FileGlProdAcctCheckImportStep extends FileDetailImportComponent<GlProdAcctBalModel, GlProdAcctBalModel> {
    private static final Logger log = LoggerFactory.getLogger(FileGlProdAcctCheckImportStep.class);
    /**
     * Upper bound on the characters kept in errorDesc before the batch row is updated.
     */
    private static final int ERROR_DESC_LENGTH = 4000;
    @Resource
    private GlBatchTranDao glBatchTranDao;
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private SftpProperties config;
    @Resource
    private GenGlProdAcctBalStep genGlProdAcctBalStep;
    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;

    @Override
    public void beforePartition(PartitionContext partitionContext) {
        // Only batch rows in status P for this batch number are cleared, the same set that
        // getNodeIdList returns as nodes.
        String batchNo = (String) partitionContext.getParam("batchNo");
        GlBatchTran glBatchTran = new GlBatchTran();
        glBatchTran.setBatchStatus("P");
        glBatchTran.setBatchNo(batchNo);
        List<GlBatchTran> glBatchTranList = glBatchTranDao.selectList("selectList", glBatchTran);
        for (GlBatchTran glBatchTranTemp : glBatchTranList) {
            deleteGLProdAcct(glBatchTranTemp);
        }
    }
    /**
     * 重写nodeidlist,获取节点列表，文件名就是节点名
     * @param batchContext jober上下文
     * @return 所有节点列表
     */
    @Override
    public List<String> getNodeIdList(PartitionContext batchContext, String centerId) {
        // One entry is added per matching batch row, so the list is empty when no row of the batch
        // is in status P.
        String batchNo = (String) batchContext.getParam("batchNo");
        GlBatchTran glBatchTran = new GlBatchTran();
        List<String> listfiles = new ArrayList<>();
        glBatchTran.setBatchStatus("P");//按状态P查询批次记录
        glBatchTran.setBatchNo(batchNo);
        List<GlBatchTran> glBatchTranList = glBatchTranDao.selectList("selectList", glBatchTran);
        for (GlBatchTran glBatchTranTemp : glBatchTranList) {
            listfiles.add(glBatchTranTemp.getLocalFileName());
        }
        return listfiles;
    }

    @Override
    public List<GlProdAcctBalModel> getPageList(StepContext batchContext, int offset) {
        String batchNo = (String) batchContext.getParam("batchNo");
        DataLocation dataLocation = batchContext.getDataLocation();
        log.info("\u83b7\u53d6PageList\u5f00\u59cbnode={},tableId={}\uff0cstepName={}", new Object[]{dataLocation.getNodeId(), dataLocation.getTableId(), batchContext.getStepName()});
        GlBatchTran glBatchTran = new GlBatchTran();
        glBatchTran.setBatchNo(batchNo);
        // The node id is a local file name from getNodeIdList, so file name and batch number
        // together select the batch row; with no match, FILE0001 is thrown before any file is
        // read.
        glBatchTran.setLocalFileName(dataLocation.getNodeId());
        glBatchTran = glBatchTranDao.selectOne(glBatchTran);
        if (BusiUtil.isNull(glBatchTran)) {
            log.info("\u767b\u8bb0\u603b\u8d26\u6279\u91cf\u6587\u4ef6\u5904\u7406\u4e3b\u8868gl_batch_tran\u6ca1\u6709\u6570\u636e_batchNo\uff1a{}", batchNo);
            throw Exceptions.createException("FILE0001");
        }
        List<GlProdAcctBalModel> glProdAcctBalModel = new ArrayList<>();
        try {
            log.error("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u7684\u672c\u5730\u5730\u5740_glBatchTran.getLocalFilePath()_{},glBatchTran.getLocalFileName_{}", glBatchTran.getLocalFilePath(), glBatchTran.getLocalFileName());
            // Reads at most one runtime page of rows starting at offset; path and file name are
            // joined with no separator, so the stored path must end with one.
            List<GlProdAcctBalModel> glProdAcctBalModelList = FileUtil.readFileToList(glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName(),
                    GlProdAcctBalModel.class, offset, batchContext.getRuntimeProperties().getPageSize());
            // Status Z, the texts and the end time are set only on the in-memory row; this method
            // does not write them to the table, and the row reaches writeChunk through the
            // context.
            glBatchTran.setBatchStatus("Z");
            glBatchTran.setErrorDesc("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u6210\u529f-\u65e5\u95f4\u603b\u5206\u5904\u7406\u8282\u70b9");
            glBatchTran.setNarrative("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u6210\u529f-\u65e5\u95f4\u603b\u5206\u5904\u7406\u8282\u70b9\uff1b\u672c\u5730\u8def\u5f84\uff1a" + glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
            glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glProdAcctBalModel.addAll(glProdAcctBalModelList);
        } catch (Exception e) {
            log.error("fileGlProdAcctHcecklImportStep\u4e2d\u9519\u8bef\u5185\u5bb9_{}", e.toString());
            // REQUIRES_NEW suspends any surrounding transaction and commits the F status on its
            // own, so the failure record survives even if the exception thrown below rolls the
            // outer work back.
            TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                glBatchTran.setBatchStatus("F");
                glBatchTran.setNarrative("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u5931\u8d25-\u65e5\u95f4\u603b\u5206\u5904\u7406\u8282\u70b9\uff1b\u672c\u5730\u8def\u5f84\uff1a" + glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
                String errorDesc = "\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u5931\u8d25-\u65e5\u95f4\u603b\u5206\u5904\u7406\u8282\u70b9\uff1b\u9519\u8bef\u5806\u6808\uff1a" + e.toString();
                // Keeps the first 4000 characters, so a 4100-character message loses its last 100.
                if (errorDesc.length() > ERROR_DESC_LENGTH) {
                    errorDesc = errorDesc.substring(0, ERROR_DESC_LENGTH);
                    glBatchTran.setErrorDesc(errorDesc);
                } else {
                    glBatchTran.setErrorDesc(errorDesc);
                }
                // Marks the step F in the context as well as in the table.
                batchContext.setParam("STATUS", "F");
                glBatchTranDao.update(glBatchTran);
                transactionManager.commit(transactionStatus);
            } catch (Exception e2) {
                log.error("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u5931\u8d25" + e2.toString());
                // If recording the failure itself fails, the new transaction is rolled back and
                // the step still ends with FILE0003 below.
                transactionManager.rollback(transactionStatus);
            }

            throw Exceptions.createException("FILE0003");
        }
        // writeChunk depends on this entry, so getPageList must have run on the same context
        // before any chunk is written.
        batchContext.setParam("glBatchTran", glBatchTran);
        return glProdAcctBalModel;
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlProdAcctBalModel> item) {
        GlBatchTran glBatchTran = (GlBatchTran) batchContext.getParam("glBatchTran");

        // Stores the page under the batch row's system id, transaction date and batch number; a
        // false result sets context STATUS to B but does not stop the step.
        Boolean istrue = genGlProdAcctBalStep.onlineStoreData(item, glBatchTran.getSystemId(),
                glBatchTran.getTranDate(), glBatchTran.getBatchNo());
        if (!istrue) {
            batchContext.setParam("STATUS", "B");
        }
    }

    /**
     * No work is done after a segment in this step.
     */
    @Override
    public void afterSegment(StepContext batchContext) {
    }

    //删除账户余额表数据
    public void deleteGLProdAcct(GlBatchTran glBatchTran) {
        // The criteria object carries only the sending system and last change date, both taken
        // from the batch row.
        GlProdAcctBal glProdAcctBal = new GlProdAcctBal();
        glProdAcctBal.setSendSystem(glBatchTran.getSystemId());
        glProdAcctBal.setLastChangeDate(glBatchTran.getTranDate());
        glProdAcctBalDao.delete(glProdAcctBal);
    }

}
