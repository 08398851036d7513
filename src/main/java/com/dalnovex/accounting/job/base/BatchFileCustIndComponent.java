/*
 * Runs file-driven batch steps that track each file through a master check table (BsFileCheck) and
 * its detail table. getNodeListComponent selects the system's master rows for a file type that are
 * flagged "Y" on the trade date, marks them "I", and returns their details' local file names as
 * node ids. For each node, preBatchStepComponent finds the detail row, downloads the file, and
 * puts the detail into the context as "batchFileCheckDetail" with status "Y" or "N".
 * afterBatchStepComponent then reads that detail and "batchFileCheck" back. It settles the detail
 * status and, when the status is not "I", flags the master and summary rows "E" in a separate
 * transaction.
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

/**
 * 分布式批量文件类交易公用组件
 *
 */
@Component
public class BatchFileCustIndComponent<T, O> extends AbstractFileRowNumStep<T, O> {
    private static final Logger log = LoggerFactory.getLogger(BatchFileCustIndComponent.class);
    /**
     * This is the value of the "STATUS" context parameter that counts as success.
     */
    public static final String Y = "Y";
    /**
     * This is the maximum number of characters of stack-trace text stored as a detail's error
     * description.
     */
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
     * @Title: afterBatchStepComponent
     * @Description: 批量任务执行后执行的逻辑
     * 1、更新文件流水明细表的状态
     * 2、更新文件流水主表的状态
     */
    public void afterBatchStepComponent(StepContext batchContext, String sumFileType) {
        //读取文件明细流水表
        BsFileCheckDetail bsFileCheckDetailOne = (BsFileCheckDetail)batchContext.getParam("batchFileCheckDetail");
        //读取文件签到流水
        BsFileCheck bsFileCheckOne = (BsFileCheck)batchContext.getParam("batchFileCheck");
        // Any non-null STATUS value other than "Y" is treated as a failure.
        Object object = batchContext.getParam("STATUS");

        // REQUIRES_NEW makes these status updates commit or roll back on their own, apart from any
        // transaction the caller holds.
        TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
        try {
        // STATUS "Y" gives detail status "I", and any other value gives "E". With no STATUS, an
        // "F" detail keeps "F" and every other status becomes "I".
        if (BusiUtil.isNotNull(object)){//上下文中有状态参数时按其结果设置明细状态
            if (Y.equals(object)){
                bsFileCheckDetailOne.setStatus("I");
            } else {
                bsFileCheckDetailOne.setStatus("E");
            }
        }else {
            if (! bsFileCheckDetailOne.getStatus().equals("F")) {
                bsFileCheckDetailOne.setStatus("I");
            }
        }
        bsFileCheckDetailDao.update("updateByLocalFileNameAndSeqNo", bsFileCheckDetailOne);
        // Only a detail that did not end as "I" marks its master row and the summary row as ended
        // with error.
        if (!bsFileCheckDetailOne.getStatus().equals("I")) {
            //修改文件流水、批量文件工作流水表的状态
            List<BsFileCheck> bsFileCheckList = new ArrayList<BsFileCheck>();
            BsFileCheck bsFileCheck = new BsFileCheck();
            BsFileCheck batchSumFileCheck = new BsFileCheck();

            bsFileCheck.setSeqNo(bsFileCheckOne.getSeqNo());

            // The master row is read again by seqNo to get its systemId and tranDate, which
            // identify the summary row.
            BsFileCheck bsFileCheckDetail = (BsFileCheck) bsFileCheckDao.selectOne("selectOne", bsFileCheck);

            // The summary row is found by the sumFileType passed in, together with that system and
            // trade date.
            batchSumFileCheck.setFileType(sumFileType);

            batchSumFileCheck.setSystemId(bsFileCheckDetail.getSystemId());

            batchSumFileCheck.setTranDate(bsFileCheckDetail.getTranDate());

            batchSumFileCheck.setEndFlag("E");

            bsFileCheck.setEndFlag("E");

            // Both rows are updated in one batch call with the same statement. The first row
            // carries only seqNo and the "E" flag.
            bsFileCheckList.add(bsFileCheck);
            bsFileCheckList.add(batchSumFileCheck);

            bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);

        }
        transactionManager.commit(transactionStatus);
        } catch (RuntimeException | Error e) {
            // The status is checked so that rollback is not called on a transaction that is
            // already completed, for example when the failure happened in commit. The error is
            // then rethrown.
            if (!transactionStatus.isCompleted()) {
                transactionManager.rollback(transactionStatus);
            }
            throw e;
        }
    }


    /**
     * @Title: preBatchStepComponent
     * @Description: 批量任务插入前需要执行的操作
     * 1、下载文件将文件写入指定的本地目录
     * 2、将文件明细流水放入上下文
     */
    public void preBatchStepComponent(StepContext batchContext) {
        // The node id is a local file name, as returned by getNodeListComponent.
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setLocalFileName(node);
        List<BsFileCheckDetail> fileCheckDetailPos = bsFileCheckDetailDao.selectList("selectByLocalFileName", bsFileCheckDetail);
        // When several detail rows share the local file name, the one with the highest batchNo is
        // used. An empty result makes get() throw NoSuchElementException.
        BsFileCheckDetail fileCheckDetailPo = fileCheckDetailPos.stream().collect(Collectors.maxBy(Comparator.comparing(BsFileCheckDetail::getBatchNo))).get();
        //根据主键获取对应的文件流水主表信息
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setSeqNo(fileCheckDetailPo.getSeqNo());
        bsFileCheck = (BsFileCheck) bsFileCheckDao.selectOne(bsFileCheck);
        try {
            fileCheckDetailPo.setStartDate(new Date());
            // The download directory is everything up to and including the last '/'. For example,
            // "/data/in/a.txt" gives "/data/in/". A name without '/' gives an empty string.
            String localDownPath = fileCheckDetailPo.getLocalFileName().substring(0, fileCheckDetailPo.getLocalFileName().lastIndexOf("/") + 1);
            fileSystemServiceImpl.isDownloadFile(fileCheckDetailPo.getFileName(), localDownPath, bsFileCheck.getSystemId());
            fileCheckDetailPo.setLocalFileName(fileCheckDetailPo.getLocalFileName());
            fileCheckDetailPo.setStatus("Y");
            batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
        } catch (Exception e) {
            fileCheckDetailPo.setStatus("N");
            // The failure is recorded on the detail instead of being rethrown, so the step goes on
            // with status "N". The text is cut to ERROR_LENGTH characters.
            fileCheckDetailPo.setErrorDesc(Arrays.toString(e.getStackTrace()));
            if (fileCheckDetailPo.getErrorDesc().length() > ERROR_LENGTH) {
                fileCheckDetailPo.setErrorDesc(fileCheckDetailPo.getErrorDesc().substring(0, ERROR_LENGTH));
            }
            batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
        }
    }

    /**
     * No segment conditions are added for these file steps.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

    }

    /**
     * @Title: getNodeListComponent
     * @Description: 获取待处理文件的本地文件名集合
     */
    public List<String> getNodeListComponent(PartitionContext batchContext, String fileType) {
        String systemId = (String) batchContext.getParam("systemId");
        BsFileCheck bsFileCheckPo = new BsFileCheck();
        List<String> listfiles = new ArrayList<>();
        try {
            //查询需要批量处理的数据
            bsFileCheckPo.setSystemId(systemId);
            bsFileCheckPo.setFileType(fileType);
            bsFileCheckPo.setEndFlag("Y");
            //获取当前系统日期
            Date nextRunDate = glSystemDao.getDate().getNextRunDate();
            //查询当前文件流水主表中当天的主表信息
            Date runDate = DateUtils.getLastDay(nextRunDate);
            bsFileCheckPo.setTranDate(runDate);
            //一次取出该系统需要进行批量操作的文件逻辑
            List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectList", bsFileCheckPo);
            for (BsFileCheck bsFileCheck : bsFileChecks){
                //批量核心文件操作
                BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                bsFileCheckDetail.setSeqNo(bsFileCheck.getSeqNo());
                bsFileCheckDetail.setBatchNo(bsFileCheck.getBatchNo());
                // The master row is moved off the "Y" flag used in the query above before its
                // details are read.
                bsFileCheck.setEndFlag(("I"));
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
            log.error("分段执行异常{},{}", e.getMessage(), e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }

    }

}
