/*
 * Drives a file-posting batch from a queue table of BsFileCheck rows and their BsFileCheckDetail
 * file rows, passing state between steps through the batch context. beforeSegmentGroupComponent
 * finds the day's ready queue rows and stores them under batchFileCheckPos. getNodeListComponent
 * reads them back, marks each one running and returns the local file names of its good detail rows
 * as the nodes to process. For each node, preBatchStepComponent downloads a missing file and keeps
 * the chosen detail row under batchFileCheckDetail. afterBatchStepComponent then turns the step's
 * STATUS into final detail and queue flags in its own transaction.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.FileSystemService;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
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
public class BatchPostFileTotalDetailComponent<T, O> extends AbstractFileRowNumStep<T, O> {

    private static final Logger log = LoggerFactory.getLogger(BatchPostFileTotalDetailComponent.class);
    /**
     * Cap on the stored error description: a stack-trace text of 5000 characters is cut to its
     * first 4000.
     */
    public static final int ERROR_LENGTH = 4000;

    @Resource
    private GlStor glStor;
    @Resource(name = "fileSystemService")
    private FileSystemService fileSystemServiceImpl;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private PlatformTransactionManager transactionManager;

    /**
     * 获取队列日期和系统id，构建bsFileCheckPo对象
     *
     * @param batchContext
     * @param histType
     */
    public void beforeSegmentGroupComponent(PartitionContext batchContext, String histType) {

        // The run date comes from glStor's system record, not from the context, so every partition
        // filters on the same date.
        GlSystem glSystem = glStor.getGlSystem();
        String systemId = (String) batchContext.getParam("systemId");
        Date runDate = glSystem.getRunDate();
        //判断队列表是否已经有数据

        BsFileCheck bsFileCheckPo = new BsFileCheck();
        bsFileCheckPo.setFileType(histType);
        bsFileCheckPo.setEndFlag("Y");//只有满足条件的才可以往下执行
        bsFileCheckPo.setOkFlag("Y");
        bsFileCheckPo.setTranDate(runDate);
        // The system filter is applied only when the context carries a systemId; otherwise ready
        // rows of all systems with this type, flags and date are returned.
        if (BusiUtil.isNotNull(systemId)) bsFileCheckPo.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList(bsFileCheckPo);

        // The list is stored only when non-empty, so getNodeListComponent later reads null and
        // returns an empty node list.
        if (BusiUtil.isNotNull(bsFileCheckPos) && !bsFileCheckPos.isEmpty()) {
            batchContext.setParam("batchFileCheckPos", bsFileCheckPos);
        }
    }


    /**
     * 数据文件下行
     *
     * @param batchContext
     */
    public void preBatchStepComponent(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        // The node id is used as the full local path of the file, directory and name included.
        String node = dataLocation.getNodeId();//获取本地存放文件路径
        //先判断本地是否存在文件
        if (!fileSystemServiceImpl.isLocalFileExist(node)) {
            BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
            bsFileCheckDetail.setLocalFileName(node);

            // Several detail rows can share a local file name; the one with the highest batchNo is
            // used, and at least one must exist, since get() on an empty Optional throws
            // NoSuchElementException outside the try block.
            List<BsFileCheckDetail> fileCheckDetailPos = bsFileCheckDetailDao.selectList("selectByLocalFileName", bsFileCheckDetail);
            //获取队列明细中的最新的一条来进行下载操作
            BsFileCheckDetail fileCheckDetailPo = fileCheckDetailPos.stream().collect(Collectors.maxBy(Comparator.comparing(BsFileCheckDetail::getBatchNo))).get();
            BsFileCheck bsFileCheck = new BsFileCheck();
            bsFileCheck.setSeqNo(fileCheckDetailPo.getSeqNo());

            // The parent queue row is loaded by seqNo only to supply the system id for the
            // download.
            bsFileCheck = (BsFileCheck) bsFileCheckDao.selectOne(bsFileCheck);
            try {
                fileCheckDetailPo.setStartDate(new Date());
                //本地文件路径、文件名并不包含下载源目录的结构，只是获取当前文件所在源目录路径下得到下载到本地的文件路径（不包括文件名）
                String localDownPath = fileCheckDetailPo.getLocalFileName().substring(0, fileCheckDetailPo.getLocalFileName().lastIndexOf("/") + 1);
                // The target directory is the local name up to and including its last '/', e.g.
                // /data/in/a.txt gives /data/in/, while the source name is the detail's fileName.
                fileSystemServiceImpl.isDownloadFile(fileCheckDetailPo.getFileName(), localDownPath, bsFileCheck.getSystemId());
                //添加本地文件名称
                fileCheckDetailPo.setLocalFileName(fileCheckDetailPo.getLocalFileName());
                // Status Y marks a successful download; the row is only saved to the table later
                // by afterBatchStepComponent.
                fileCheckDetailPo.setStatus("Y");
                batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);

            } catch (Exception e) {
                fileCheckDetailPo.setStatus("N");
                // A failed download is not rethrown: the status becomes N and the error text is
                // the array of stack frames, without the exception message, cut to ERROR_LENGTH.
                fileCheckDetailPo.setErrorDesc(Arrays.toString(e.getStackTrace()));
                if (fileCheckDetailPo.getErrorDesc().length() > ERROR_LENGTH)
                    fileCheckDetailPo.setErrorDesc(fileCheckDetailPo.getErrorDesc().substring(0, ERROR_LENGTH));
                batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
            }

        }

    }


    /**
     * 更新批量以及整个批量是否还能继续的状态位
     *
     * @param batchContext
     * @param sumFileType     汇总文件类型
     * @param detailFileType  明细文件类型
     */
    public void afterBatchStepComponent(StepContext batchContext, String sumFileType, String detailFileType) {
        // STATUS is the step outcome: Y means success, any other non-null value means failure, and
        // null leaves the detail's own status to decide.
        Object object = batchContext.getParam("STATUS");
        BsFileCheckDetail fileCheckPo = (BsFileCheckDetail) batchContext.getParam("batchFileCheckDetail");
        // This queue row must be in the context whenever STATUS is a failure value, because it is
        // dereferenced on that branch.
        BsFileCheck bsFileCheckOne = (BsFileCheck) batchContext.getParam("batchFileCheck");
        if (BusiUtil.isNotNull(fileCheckPo)) {
            fileCheckPo.setEndDate(new Date());
            if (BusiUtil.isNotNull(object)) {
                if ("Y".equals(object)) {
                    fileCheckPo.setStatus("I");
                } else {
                    fileCheckPo.setStatus("E");
                    // Only the context's in-memory queue row is flagged here; the table row is
                    // flagged E further down, by seqNo.
                    bsFileCheckOne.setEndFlag("E");
                }
            } else {
                // With no STATUS, any status except F becomes I, so a detail left at Y or N by
                // preBatchStepComponent is closed as I, while F survives and leads to the failure
                // branch.
                if (!"F".equals(fileCheckPo.getStatus())) {
                    fileCheckPo.setStatus("I");
                }
            }
            // REQUIRES_NEW suspends any running transaction, so these flag writes commit or roll
            // back on their own, independent of the step's transaction.
            TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                bsFileCheckDetailDao.update("updateByLocalFileNameAndSeqNo", fileCheckPo);
                // Any final status other than I (E or F) stops the whole posting for that system
                // and day: three records flagged E are written together.
                if (!fileCheckPo.getStatus().equals("I")) {
                    List<BsFileCheck> bsFileCheckList = new ArrayList<>();//修改的队列登记表list
                    BsFileCheck bsFileCheck = new BsFileCheck();//队列登记表
                    BsFileCheck batchSumFileCheck = new BsFileCheck();//汇总队列登记表
                    BsFileCheck batchSumDetailFileCheck = new BsFileCheck();//汇总明细队列登记表
                    bsFileCheck.setSeqNo(bsFileCheckOne.getSeqNo());
                    // The stored queue row is reloaded by seqNo to get the system id and
                    // transaction date that key the summary and detail-type records.
                    BsFileCheck bsFileCheckDetail = (BsFileCheck) bsFileCheckDao.selectOne("selectOne", bsFileCheck);
                    batchSumFileCheck.setFileType(sumFileType);
                    batchSumFileCheck.setSystemId(bsFileCheckDetail.getSystemId());
                    batchSumFileCheck.setTranDate(bsFileCheckDetail.getTranDate());
                    batchSumFileCheck.setEndFlag("E");

                    batchSumDetailFileCheck.setFileType(detailFileType);
                    batchSumDetailFileCheck.setSystemId(bsFileCheckDetail.getSystemId());
                    batchSumDetailFileCheck.setTranDate(bsFileCheckDetail.getTranDate());
                    batchSumDetailFileCheck.setEndFlag("E");

                    bsFileCheck.setEndFlag("E");

                    bsFileCheckList.add(bsFileCheck);
                    bsFileCheckList.add(batchSumFileCheck);
                    bsFileCheckList.add(batchSumDetailFileCheck);

                    // Each record carries end flag E with the keys for the statement: seqNo for
                    // the queue row, and file type, system id and transaction date for the summary
                    // and detail-type rows.
                    bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);//整批入账无法继续进行也在其中
                }
                transactionManager.commit(transactionStatus);
            } catch (Exception e) {
                // Rolling back and rethrowing keeps the detail update and the failure flags
                // all-or-nothing and lets the step see the error.
                transactionManager.rollback(transactionStatus);
                throw e;
            }
        }
    }

    /**
     * 对获取类型为fileType的入账文件
     * @param batchContext
     * @param fileType
     */
    public List<String> getNodeListComponent(PartitionContext batchContext, String fileType) {
        List<String> listfiles = new LinkedList<>();//本地文件
        // This is the list stored by beforeSegmentGroupComponent; it is null when no ready queue
        // row was found.
        List<BsFileCheck> bsFileCheckPos = (List<BsFileCheck>) batchContext.getParam("batchFileCheckPos");
        // A new transaction makes the running flags commit as soon as the list is built, before
        // any node is processed.
        TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
        try {
            if (BusiUtil.isNotNull(bsFileCheckPos) && !bsFileCheckPos.isEmpty()) {
                for (BsFileCheck bsFileCheck : bsFileCheckPos) {
                    BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                    bsFileCheckDetail.setSeqNo(bsFileCheck.getSeqNo());
                    bsFileCheckDetail.setBatchNo(bsFileCheck.getBatchNo());
                    // Only detail rows with status Y and the queue row's seqNo and batchNo become
                    // nodes.
                    bsFileCheckDetail.setStatus("Y");//获取队列详细表中的正常状态
                    bsFileCheck.setEndFlag("I");//将整个标志为改为执行中
                    bsFileCheckDao.update("updateBySeqNo", bsFileCheck);
                    List<BsFileCheckDetail> bsFileCheckDetails = bsFileCheckDetailDao.selectList("selectList", bsFileCheckDetail);
                    if (BusiUtil.isNotNull(bsFileCheckDetails)) {
                        for (BsFileCheckDetail checkDetail : bsFileCheckDetails) {
                            listfiles.add(checkDetail.getLocalFileName());
                        }
                    }
                }
            }
            // The commit also runs for an empty or missing list; the names come back in queue-row
            // order, then detail order.
            transactionManager.commit(transactionStatus);
            return listfiles;
        }catch (Exception e){
            transactionManager.rollback(transactionStatus);
            throw e;
        }
    }

    /**
     * No extra conditions are added to the segment query.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

    }
}
