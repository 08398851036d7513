/*
 * Runs the posting of queued transaction-history files, keyed by BsFileCheck queue rows and their
 * BsFileCheckDetail file rows. getNodeListComponent selects the ready queue rows for the system in
 * the context, marks them running and returns their detail rows' local file names as nodes.
 * preBatchStepComponent downloads each node's file every time, storing the chosen detail, the
 * system id and, for the two report file types, the file type in the step context.
 * afterBatchStepComponent writes the step's STATUS into that detail in its own transaction and, on
 * failure, flags the queue row and the summary type as ended with error.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Component
public class BatchPostFileTranHistComponent<T, O> extends AbstractFileRowNumStep<T, O> {

    private static final Logger log = LoggerFactory.getLogger(BatchPostFileTranHistComponent.class);
    /**
     * Value of STATUS that counts as success.
     */
    public static final String Y = "Y";
    public static final int ERROR_LENGTH = 4000;


    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;

    /**
     * 更新批量以及整个批量是否还能继续的状态位
     *
     * @param batchContext
     * @param sumFileType  汇总文件类型
     */
    public void afterBatchStepComponent(StepContext batchContext, String sumFileType) {
        // This detail must be in the context, since it is dereferenced unconditionally;
        // preBatchStepComponent stores one for every node whose lookup succeeded.
        BsFileCheckDetail bsFileCheckDetailOne = (BsFileCheckDetail) batchContext.getParam("batchFileCheckDetail");
        BsFileCheck bsFileCheckOne = (BsFileCheck) batchContext.getParam("batchFileCheck");
        Object object = batchContext.getParam("STATUS");
        //这设置一个独立事务
        TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // REQUIRES_NEW suspends any running transaction, so the status writes below commit or roll
        // back independently of the step's work.
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
        try {
        if (BusiUtil.isNotNull(object)) {
            // String.valueOf lets a non-String STATUS count as success when its text is Y; any
            // other non-null value gives E.
            if (Y.equals(String.valueOf(object))) {
                bsFileCheckDetailOne.setStatus("I");
            } else {
                bsFileCheckDetailOne.setStatus("E");
            }
        } else {
            // With no STATUS, any status except F becomes I, including N from a failed download,
            // while F is kept and leads to the failure branch.
            if (BusiUtil.isNotEquals(bsFileCheckDetailOne.getStatus(), "F")) {
                bsFileCheckDetailOne.setStatus("I");
            }
        }
        // The detail is saved first, so its final status is written even when the queue rows are
        // flagged as failed afterwards.
        bsFileCheckDetailDao.update("updateByLocalFileNameAndSeqNo", bsFileCheckDetailOne);

        if (BusiUtil.isNotEquals(bsFileCheckDetailOne.getStatus(), "I")) {

            List<BsFileCheck> bsFileCheckList = new ArrayList<>();//修改的队列登记表list
            BsFileCheck bsFileCheck = new BsFileCheck();//队列登记表
            BsFileCheck batchSumFileCheck = new BsFileCheck();//汇总队列登记表
            bsFileCheck.setSeqNo(bsFileCheckOne.getSeqNo());
            // The stored queue row is reloaded by seqNo to get the system id and transaction date
            // that key the summary record.
            BsFileCheck bsFileCheckDetail = (BsFileCheck) bsFileCheckDao.selectOne("selectOne", bsFileCheck);
            //修改汇总的队列表
            batchSumFileCheck.setFileType(sumFileType);
            batchSumFileCheck.setSystemId(bsFileCheckDetail.getSystemId());
            batchSumFileCheck.setTranDate(bsFileCheckDetail.getTranDate());
            batchSumFileCheck.setEndFlag("E"); //将汇总标志改为失败
            //将队列单笔登记表中的状态修改为失败
            bsFileCheck.setEndFlag("E");

            bsFileCheckList.add(bsFileCheck);
            bsFileCheckList.add(batchSumFileCheck);
            // Two records are written together: the queue row keyed by seqNo and the summary-type
            // row keyed by type, system id and date, both with end flag E.
            bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);//整批入账无法继续进行也在其中
        }
        transactionManager.commit(transactionStatus);
        } catch (RuntimeException | Error e) {
            // A failing commit has already completed the transaction, and Spring rejects a
            // rollback of a completed one, so this check keeps the original exception from being
            // replaced.
            if (!transactionStatus.isCompleted()) {
                transactionManager.rollback(transactionStatus);
            }
            throw e;
        }
    }

    /**
     * No extra conditions are added to the segment query.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

    }


    /**
     * 下载入账文件,以及下载前的预处理操作
     * @param batchContext
     */

    @Override
    public void preBatchStepComponent(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        // The node id is the full local file path; unlike a missing-file check, every call here
        // looks up and downloads the file.
        String node = dataLocation.getNodeId();//获取本地存放文件路径
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setLocalFileName(node);
        // The detail with the highest batchNo is used; an empty result makes get() throw
        // NoSuchElementException before the try block.
        List<BsFileCheckDetail> fileCheckDetailPos = bsFileCheckDetailDao.selectList("selectByLocalFileName", bsFileCheckDetail);
        //获取队列明细中的最新的一条来进行下载操作
        BsFileCheckDetail fileCheckDetailPo = fileCheckDetailPos.stream().collect(Collectors.maxBy(Comparator.comparing(BsFileCheckDetail::getBatchNo))).get();
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setSeqNo(fileCheckDetailPo.getSeqNo());
        // The parent queue row supplies the system id for the download and the file type tested
        // below.
        bsFileCheck = (BsFileCheck) bsFileCheckDao.selectOne(bsFileCheck);
        try {
            fileCheckDetailPo.setStartDate(new Date());
            //本地文件路径、文件名并不包含下载源目录的结构，只是获取当前文件所在源目录路径下得到下载到本地的文件路径（不包括文件名）
            String localDownPath = fileCheckDetailPo.getLocalFileName().substring(0, fileCheckDetailPo.getLocalFileName().lastIndexOf(File.separator) + 1);
            // The directory is cut at the last platform separator, e.g. /data/in/a.txt gives
            // /data/in/ on a system using '/'.
            fileSystemServiceImpl.isDownloadFile(fileCheckDetailPo.getFileName(), localDownPath, bsFileCheck.getSystemId());
            //添加本地文件名称
            fileCheckDetailPo.setLocalFileName(fileCheckDetailPo.getLocalFileName());
            fileCheckDetailPo.setStatus("Y");
            batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
            // The system id is published even for report types, and only on a successful download.
            batchContext.setParam("systemId",bsFileCheck.getSystemId());
            // fileType is set only for RPT_BUSINESS and RPT_BUSINESS_BEFORE; for any other type
            // the parameter is left as it was.
            if("RPT_BUSINESS".equals(bsFileCheck.
                    getFileType())||"RPT_BUSINESS_BEFORE".equals(bsFileCheck.getFileType())){
                batchContext.setParam("fileType",bsFileCheck.getFileType());
            }
        } catch (Exception e) {
            fileCheckDetailPo.setStatus("N");
            // The failure is recorded rather than rethrown: status N and the stack frames, without
            // the message, cut to ERROR_LENGTH.
            fileCheckDetailPo.setErrorDesc(Arrays.toString(e.getStackTrace()));
            if (fileCheckDetailPo.getErrorDesc().length() > ERROR_LENGTH)
                fileCheckDetailPo.setErrorDesc(fileCheckDetailPo.getErrorDesc().substring(0, ERROR_LENGTH));
            batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);

        }

    }

    /**
     * 对获取类型为fileType的入账文件
     * @param batchContext
     * @param fileType
     */
    @Override
    public List<String> getNodeListComponent(PartitionContext batchContext, String fileType) {
        String systemId = (String) batchContext.getParam("systemId");
        BsFileCheck bsFileCheckPo = new BsFileCheck();
        List<String> listfiles = new ArrayList<>();//文件列表
        try {
            bsFileCheckPo.setSystemId(systemId);
            bsFileCheckPo.setFileType(fileType);
            bsFileCheckPo.setEndFlag("Y");//只有满足条件的才可以往下执行
            // The transaction date is derived by DateUtils.getLastDay from the next run date read
            // fresh from the system table.
            Date nextRunDate = glSystemDao.getDate().getNextRunDate();
            Date runDate = DateUtils.getLastDay(nextRunDate);
            bsFileCheckPo.setTranDate(runDate);
            // Queue rows must match the system id, the requested file type, end flag Y and that
            // date.
            List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectList", bsFileCheckPo);//用于获取相应日期的文件队列登记表信息
            for (BsFileCheck bsFileCheck : bsFileChecks) {
                BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                bsFileCheckDetail.setSeqNo(bsFileCheck.getSeqNo());
                // Detail rows are matched by seqNo and batchNo only, so details of any status
                // become nodes.
                bsFileCheckDetail.setBatchNo(bsFileCheck.getBatchNo());
                //将整个标志为改为执行中
                bsFileCheck.setEndFlag("I");
                // No transaction is opened here, so these running flags join whatever transaction
                // the caller has, if any.
                bsFileCheckDao.update("updateBySeqNo", bsFileCheck);
                List<BsFileCheckDetail> bsFileCheckDetails = bsFileCheckDetailDao.selectList("selectList", bsFileCheckDetail);
                if (BusiUtil.isNotNull(bsFileCheckDetails)) {
                    for (BsFileCheckDetail checkDetail : bsFileCheckDetails) {
                        listfiles.add(checkDetail.getLocalFileName());
                    }

                }
            }
            return listfiles;
        } catch (Exception e) {
            // The full exception is logged, but the BatchException carries only its message text,
            // not the cause.
            log.error("分段执行异常{},{}", e.getMessage(), e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }


    }
}
