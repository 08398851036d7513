/*
 * Runs file-driven batch steps like the customer-indicator component, but chooses the files from
 * MQ check records. beforeSegmentGroupComponent stores the unequal check rows, flagged "N", for
 * the trade date, histType and channel as "MqCheckList". getNodeListComponent maps each of them to
 * a master row flagged "Y", marks that row "I", and returns its details' local file names, all
 * within one new transaction. For each node, preBatchStepComponent downloads the file and saves
 * the detail and the systemId in the context. afterBatchStepComponent then sets the detail status
 * from the Boolean "status" parameter, and when the outcome is not "I" flags the master and
 * summary rows "E".
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsMqCheck;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsMqCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.FileSystemService;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 分布式批量文件类交易公用组件
 *
 */
public abstract class BatchFileDetailCheckComponent<T, O> extends AbstractFileRowNumStep<T, O> {
    private static final Logger log = LoggerFactory.getLogger(BatchFileDetailCheckComponent.class);
    /**
     * This is the detail status that is kept when the context holds no "status" parameter.
     */
    public static final String F = "F";
    public static final int ERROR_LENGTH = 4000;

    @Resource
    private GlStor glStor;

    @Resource(name = "fileSystemService")
    private FileSystemService fileSystemServiceImpl;

    @Resource
    private BsMqCheckDao bsMqCheckDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Resource
    private PlatformTransactionManager transactionManager;



    /**
     * The trade date comes from glStor's system record, as the day DateUtils.getLastDay derives
     * from its next run date. systemId is matched against the channel column.
     */
    public void beforeSegmentGroupComponent(PartitionContext batchContext,String histType, String systemId) {
        GlSystem glSystem = glStor.getGlSystem();
        Date nextRunDate = glSystem.getNextRunDate();
        BsMqCheck bsMqCheckPo = new BsMqCheck();
        bsMqCheckPo.setEqualFlag("N");
        bsMqCheckPo.setTranDate(DateUtils.getLastDay(nextRunDate));
        bsMqCheckPo.setHistType(histType);
        bsMqCheckPo.setChannel(systemId);
        List<BsMqCheck> bsMqCheckPoList = bsMqCheckDao.selectList("selectMqCheck",bsMqCheckPo);
        // The list is stored only when it has rows. Otherwise "MqCheckList" stays unset and
        // getNodeListComponent returns an empty list.
        if (BusiUtil.isNotNull(bsMqCheckPoList) && !bsMqCheckPoList.isEmpty()){
            batchContext.setParam("MqCheckList",bsMqCheckPoList);
        }
    }

    /**
     * @Title: preBatchStepComponent
     * @Description: 批量任务插入前需要执行的操作
     * 1、下载文件将文件写入指定的本地目录
     * 2、将文件明细流水和系统编号放入上下文
     */
    public void preBatchStepComponent(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setLocalFileName(node);
        List<BsFileCheckDetail> fileCheckDetailPos = bsFileCheckDetailDao.selectList("selectByLocalFileName", bsFileCheckDetail);
        // The detail with the highest batchNo for this local file name is used. An empty result
        // makes get() throw NoSuchElementException.
        BsFileCheckDetail fileCheckDetailPo = fileCheckDetailPos.stream().collect(Collectors.maxBy(Comparator.comparing(BsFileCheckDetail::getBatchNo))).get();
        //根据主键获取对应的文件流水主表信息
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setSeqNo(fileCheckDetailPo.getSeqNo());
        bsFileCheck = (BsFileCheck) bsFileCheckDao.selectOne(bsFileCheck);
        try {
            fileCheckDetailPo.setStartDate(new Date());
            // The directory is the text up to and including the last '/'. For example,
            // "/data/in/a.txt" gives "/data/in/".
            String localDownPath = fileCheckDetailPo.getLocalFileName().substring(0, fileCheckDetailPo.getLocalFileName().lastIndexOf("/") + 1);
            fileSystemServiceImpl.isDownloadFile(fileCheckDetailPo.getFileName(), localDownPath, bsFileCheck.getSystemId());
            fileCheckDetailPo.setLocalFileName(fileCheckDetailPo.getLocalFileName());
            fileCheckDetailPo.setStatus("Y");
            batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
            // systemId is put into the context only when the download succeeded.
            batchContext.setParam("systemId",bsFileCheck.getSystemId());
        } catch (Exception e) {
            // The failure is recorded as status "N" with the stack trace, cut to ERROR_LENGTH
            // characters, and is not rethrown.
            fileCheckDetailPo.setStatus("N");
            fileCheckDetailPo.setErrorDesc(Arrays.toString(e.getStackTrace()));
            if (fileCheckDetailPo.getErrorDesc().length() > ERROR_LENGTH) {
                fileCheckDetailPo.setErrorDesc(fileCheckDetailPo.getErrorDesc().substring(0, ERROR_LENGTH));
            }
            batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
        }
    }


    /**
     * @Title: afterBatchStepComponent
     * @Description: 批量任务执行后执行的逻辑
     * 1、更新文件流水明细表的状态
     * 2、更新文件流水主表的状态
     */
    public void afterBatchStepComponent(StepContext batchContext, String sumFileType) {
        // A null value means no outcome was reported. It is checked before it is unboxed below.
        Boolean status = (Boolean)batchContext.getParam("status");
        //读取文件明细流水表
        BsFileCheckDetail fileCheckPo = (BsFileCheckDetail)batchContext.getParam("batchFileCheckDetail");
        BsFileCheck bsFileCheckOne = (BsFileCheck)batchContext.getParam("batchFileCheck");

        // Nothing is written when the context holds no detail row.
        if (BusiUtil.isNotNull(fileCheckPo)){
            fileCheckPo.setEndDate(new Date());
            if (BusiUtil.isNotNull(status)){//上下文中有状态参数时按其结果设置明细状态
                if (status){
                    fileCheckPo.setStatus("I");
                }else {
                    fileCheckPo.setStatus("E");
                    // On failure, the context's master object is also flagged "E". The database
                    // update below uses a new object.
                    bsFileCheckOne.setEndFlag("E");
                }
            }else {
                // With no status reported, an "F" detail keeps "F" and any other status becomes
                // "I".
                if (!F.equals(fileCheckPo.getStatus())) {
                    fileCheckPo.setStatus("I");
                }
            }
            // The new transaction is opened only after the detail status has been decided, so the
            // updates commit apart from the caller's transaction.
            TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                bsFileCheckDetailDao.update("updateByLocalFileNameAndSeqNo", fileCheckPo);
                // A non-"I" outcome also sets the master row, found by seqNo, and the summary row
                // for sumFileType, its system and its trade date to "E" in one batch.
                if (!fileCheckPo.getStatus().equals("I")) {
                    //修改文件流水、批量文件工作流水表的状态
                    List<BsFileCheck> bsFileCheckList = new ArrayList<BsFileCheck>();
                    BsFileCheck bsFileCheck = new BsFileCheck();
                    BsFileCheck batchSumFileCheck = new BsFileCheck();

                    bsFileCheck.setSeqNo(bsFileCheckOne.getSeqNo());

                    BsFileCheck bsFileCheckDetail = (BsFileCheck) bsFileCheckDao.selectOne("selectOne", bsFileCheck);

                    batchSumFileCheck.setFileType(sumFileType);

                    batchSumFileCheck.setSystemId(bsFileCheckDetail.getSystemId());

                    batchSumFileCheck.setTranDate(bsFileCheckDetail.getTranDate());

                    batchSumFileCheck.setEndFlag("E");

                    bsFileCheck.setEndFlag("E");

                    bsFileCheckList.add(bsFileCheck);
                    bsFileCheckList.add(batchSumFileCheck);

                    bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);

                }
                transactionManager.commit(transactionStatus);
            }catch (Exception e){
                // The try block can throw only unchecked exceptions, so Java lets e be rethrown
                // after the rollback without declaring it.
                transactionManager.rollback(transactionStatus);
                throw e;
            }
        }
    }

    /**
     * @Title: getNodeListComponent
     * @Description: 获取待处理文件的本地文件名集合
     */
    public List<String> getNodeListComponent(PartitionContext batchContext, String fileType) {
        List<String> listfiles = new LinkedList<>();
        // Every selection and every "I" marking happens in one REQUIRES_NEW transaction. It is
        // committed before the list is returned, and a failure rolls back all the markings.
        TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
        try {
            List<BsMqCheck> batchmqchecklist = (List<BsMqCheck>) batchContext.getParam("MqCheckList");
            if (BusiUtil.isNotNull(batchmqchecklist) && !batchmqchecklist.isEmpty()) {
                for (BsMqCheck bsMqCheck : batchmqchecklist) {
                    BsFileCheck bsFileCheckPo = new BsFileCheck();
                    bsFileCheckPo.setSystemId(bsMqCheck.getChannel());
                    bsFileCheckPo.setFileType(fileType);
                    bsFileCheckPo.setTranDate(bsMqCheck.getTranDate());
                    bsFileCheckPo.setEndFlag("Y");
                    // Each MQ check row is matched by channel, file type, trade date and the "Y"
                    // flag. A row with no match adds no files.
                    BsFileCheck theBsFileCheck = (BsFileCheck) bsFileCheckDao.selectOne("selectOne", bsFileCheckPo);
                    if (BusiUtil.isNotNull(theBsFileCheck)) {
                        //批量核心文件操作
                        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                        bsFileCheckDetail.setSeqNo(theBsFileCheck.getSeqNo());
                        bsFileCheckDetail.setBatchNo(theBsFileCheck.getBatchNo());
                        // The master row is flagged "I" before its details are listed.
                        theBsFileCheck.setEndFlag(("I"));
                        bsFileCheckDao.update("updateBySeqNo", theBsFileCheck);
                        List<BsFileCheckDetail> bsFileCheckDetails = bsFileCheckDetailDao.selectList("selectList", bsFileCheckDetail);
                        if (BusiUtil.isNotNull(bsFileCheckDetails)) {
                            for (BsFileCheckDetail checkDetail : bsFileCheckDetails) {
                                listfiles.add(checkDetail.getLocalFileName());
                            }
                        }
                    }
                }
            }
            transactionManager.commit(transactionStatus);
            return listfiles;
        }catch (Exception e){
            transactionManager.rollback(transactionStatus);
            throw e;
        }
    }
}
