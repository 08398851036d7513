/*
 * Reprocesses INP_TRAN_HIST transaction files found in the ERROR/ folder of each matching file
 * check record. getNodeIdList registers a detail row per remote file and returns node ids of the
 * form systemId_fileName. beforeSegment downloads that file, getPageList reads it page by page,
 * writeChunk validates and stores the rows, and afterSegment records the outcome. These calls
 * share state through the step context params runDate, batchFileCheckDetail and status. Rows
 * already loaded are skipped by a Redis set of sequence-number-and-amount keys and by a lookup on
 * sequence number and effect date.
 */
package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.convert.BsGlTranHistToGlErrorTranHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcMqDict;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.job.base.AbstractFileRowNumStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.ErrorUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.cache.util.RedisUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * @Description 日中流水文件差错处理
 */
@Service("inpHistErrorDeleteStep")
public class InpHistErrorDeleteStep extends AbstractFileRowNumStep<BsGlTranHist, BsGlTranHist> {

    private static final Logger log = LoggerFactory.getLogger(InpHistErrorDeleteStep.class);
    /**
     * Upper bound, in characters, on each error description this step stores; longer text is cut
     * to its first 900 characters.
     */
    private static final int ERROR_DESC_SIZE = 900;

    /**
     * Holds the set under the MQ_AC key of glSeqNo_amount strings for inserted rows; writeChunk
     * both reads it and adds to it.
     */
    @Resource
    private RedisUtil redisUtil;

    @Resource
    private GlStor glStor;

    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Resource
    private GenPostComponent genPostComponent;

    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;

    /**
     * Runs the detail and file check writes in REQUIRES_NEW transactions, which Spring commits or
     * rolls back apart from any transaction already open on the thread.
     */
    @Resource
    private PlatformTransactionManager transactionManager;

    @Override
    public void beforeSegment(StepContext batchContext) {
        batchContext.setParam("runDate", glStor.getGlSystem().getRunDate());
        //获取当前step的节点信息
        String node = batchContext.getDataLocation().getNodeId();

        // The limit of 2 splits only at the first underscore, so "SYS_a/b_c.txt" gives system SYS
        // and file a/b_c.txt; the file name may hold underscores but the system id part ends at
        // the first one.
        String[] fils = node.split("_", 2);
        node = fils[1];
        String sysTemId = fils[0];
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setFileName(node);
        bsFileCheckDetail.setStatus("N");
        // Picks up the detail row that getNodeIdList inserted with status N for this file name.
        BsFileCheckDetail fileCheckDetailPo  = (BsFileCheckDetail)bsFileCheckDetailDao.selectOne("selectByFileName",bsFileCheckDetail);

        // Keeps the directory part with its trailing slash, so "/data/in/ERROR/f.txt" gives
        // "/data/in/ERROR/", the download target folder.
        String localDownPath = fileCheckDetailPo.getLocalFileName().substring(0,fileCheckDetailPo.getLocalFileName().lastIndexOf("/")+1);
        try {
            fileCheckDetailPo.setStartDate(new Date());
            fileSystemServiceImpl.isDownloadFile(node,localDownPath,sysTemId);
            fileCheckDetailPo.setLocalFileName(fileCheckDetailPo.getLocalFileName());
            // Y marks a finished download; getPageList later overwrites it with S or F.
            fileCheckDetailPo.setStatus("Y");
            batchContext.setParam("batchFileCheckDetail",fileCheckDetailPo);
        } catch (Exception e) {
            fileCheckDetailPo.setStatus("N");
            // The download failure is not rethrown: the detail keeps status N, takes the stack
            // trace as its description (cut to 900 characters) and is still stored in the context
            // for later calls.
            fileCheckDetailPo.setErrorDesc(Arrays.toString(e.getStackTrace()));
            if(fileCheckDetailPo.getErrorDesc().length() >ERROR_DESC_SIZE)
            {
                fileCheckDetailPo.setErrorDesc(fileCheckDetailPo.getErrorDesc().substring(0, ERROR_DESC_SIZE));
            }
            batchContext.setParam("batchFileCheckDetail",fileCheckDetailPo);
        }
    }

    /**
     * @Description step计算完成后更新文件明细及文件检查状态
     */
    @Override
    public void afterSegment(StepContext batchContext) {
        // Written by writeChunk; a false from any chunk is kept. When it is null, or a page read
        // failed with F, the detail keeps the status set in beforeSegment or getPageList.
        Boolean status = (Boolean)batchContext.getParam("status");
        Date runDate = glStor.getGlSystem().getRunDate();
        BsFileCheckDetail fileCheckPo = (BsFileCheckDetail)batchContext.getParam("batchFileCheckDetail");
        if(BusiUtil.isNotNull(fileCheckPo))
        {
            fileCheckPo.setEndDate(new Date());
            if(BusiUtil.isNotNull(status) && !"F".equals(fileCheckPo.getStatus()))
            {
                if (status) {
                    fileCheckPo.setStatus("I");
                } else {
                    fileCheckPo.setStatus("E");
                }
            }

            // The detail and file check updates commit together in their own transaction and roll
            // back together if either throws, with the exception passed on.
            TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                bsFileCheckDetailDao.update("updateByLocalFileNameAndSeqNo",fileCheckPo);
                // Only a non-I outcome is copied to the parent file check as its end flag, matched
                // by the detail's seqNo and the run date.
                if (!fileCheckPo.getStatus().equals("I")) {
                        BsFileCheck bsFileCheck = new BsFileCheck();
                        bsFileCheck.setSeqNo(fileCheckPo.getSeqNo());
                        bsFileCheck.setEndFlag(fileCheckPo.getStatus());
                        bsFileCheck.setTranDate(runDate);
                        bsFileCheckDao.update("updateBySystemAndFileType",bsFileCheck);
                }
                transactionManager.commit(transactionStatus);
            } catch (Exception e) {
                transactionManager.rollback(transactionStatus);
                throw e;
            }
        }
    }

    @Override
    public List<BsGlTranHist> getPageList(StepContext stepContext, int offset) {
        DataLocation dataLocation = stepContext.getDataLocation();
        log.info("获取PageList开始node={},tableId={}，stepName={}", dataLocation.getNodeId(),
                dataLocation.getTableId(), stepContext.getStepName());
        List<BsGlTranHist> bsGlTranHistCheckPoList = new ArrayList<BsGlTranHist>();
        BsFileCheckDetail fileCheckPo = (BsFileCheckDetail)stepContext.getParam("batchFileCheckDetail");
        // Unlike beforeSegment, this uses the full local file path and reads pageSize rows from
        // the given offset.
        String localDownPath = fileCheckPo.getLocalFileName();
        try {
            bsGlTranHistCheckPoList = FileUtil.readFileToList(localDownPath, BsGlTranHist.class, offset, stepContext.getRuntimeProperties().getPageSize());
            // S and num describe only the latest page; each call overwrites them.
            fileCheckPo.setStatus("S");
            fileCheckPo.setNum(bsGlTranHistCheckPoList.size());
            stepContext.setParam("batchFileCheckDetail",fileCheckPo);
        } catch (Exception e) {
            // A read failure is not rethrown: the detail gets status F and the formatted message,
            // and an empty list is returned for this page.
            fileCheckPo.setStatus("F");
            String errorDesc = ErrorUtil.formatExceptionMessage(e);
            fileCheckPo.setErrorDesc(errorDesc);
            if(fileCheckPo.getErrorDesc().length() >ERROR_DESC_SIZE)
            {
                fileCheckPo.setErrorDesc(fileCheckPo.getErrorDesc().substring(0, ERROR_DESC_SIZE));
            }
            stepContext.setParam("batchFileCheckDetail",fileCheckPo);
        }
        return bsGlTranHistCheckPoList;
    }

    @Override
    protected void getSegmentCondMap(final PartitionParam partitionParam, final Map<String, Object> segmentCondMap) {
    }

    @Override
    public List<String> getNodeIdList(final PartitionContext partitionContext, final String centerId) {
        List<String> listfiles = new ArrayList<>();
        GlSystem glSystem = glStor.getGlSystem();
        List<BsFileCheckDetail> fileCheckDetailList = new ArrayList<>();
        List<BsFileCheckDetail> fileCheckDetailDeleteList = new ArrayList<>();
        String systemId = (String)partitionContext.getParam("systemId");
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("INP_TRAN_HIST");
        bsFileCheck.setTranDate(glSystem.getRunDate());
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectErrorFileCheck",bsFileCheck);
        if (!bsFileCheckPos.isEmpty()) {
           for (BsFileCheck fileCheckPo : bsFileCheckPos) {
               // Each check record's fileName and localFileName serve as folder prefixes, with
               // ERROR/ appended.
               String downLoadThePath = fileCheckPo.getFileName() + "ERROR/";
               String localDownLoadThePath = fileCheckPo.getLocalFileName() + "ERROR/";
               List<String> files = null;
               try {
                   files = fileSystemServiceImpl.listFiles(downLoadThePath, "INP_TRAN_HIST", fileCheckPo.getSystemId());
               } catch (Exception e) {
                   // A listing failure aborts the whole partition with SERVICE0014 naming the
                   // system id.
                   throw Exceptions.createException("SERVICE0014", new Object[]{fileCheckPo.getSystemId()});
               }
               if (!files.isEmpty()) {
                   for (String fileName : files) {
                       BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                       bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
                       bsFileCheckDetail.setFileName(fileName);
                       // The local name is the local ERROR/ folder plus the remote name after its
                       // last slash, so remote "in/ERROR/f1.txt" under local "/data/in/" becomes
                       // "/data/in/ERROR/f1.txt".
                       bsFileCheckDetail.setLocalFileName(localDownLoadThePath + fileName.substring(fileName.lastIndexOf('/') + 1));
                       bsFileCheckDetail.setSeqNo(fileCheckPo.getSeqNo());
                       BsFileCheckDetail thebatchFileCheckDetail = (BsFileCheckDetail) bsFileCheckDetailDao.selectOne("selectByFileName", bsFileCheckDetail);
                       if (BusiUtil.isNotNull(thebatchFileCheckDetail)) {
                           if (BusiUtil.isNotEquals(thebatchFileCheckDetail.getStatus(),"N") && BusiUtil.isNotEquals(thebatchFileCheckDetail.getStatus(),"I")) {
                               fileCheckDetailDeleteList.add(bsFileCheckDetail);
                               bsFileCheckDetail.setStatus("N");
                               listfiles.add(fileCheckPo.getSystemId() + "_" + fileName);
                               fileCheckDetailList.add(bsFileCheckDetail);
                           }
                       } else {
                           bsFileCheckDetail.setStatus("N");
                           listfiles.add(fileCheckPo.getSystemId() + "_" + fileName);
                           fileCheckDetailList.add(bsFileCheckDetail);
                       }
                   }
               }
           }
        }

        // Deletes run before inserts in one new transaction. A failure rolls back both and
        // rethrows, so no node ids are returned. Both lists are empty when no file qualifies.
        TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
        try {
            bsFileCheckDetailDao.deleteAddBatch("deleteByFileName", fileCheckDetailDeleteList);
            bsFileCheckDetailDao.insertAddBatch(fileCheckDetailList);
            transactionManager.commit(transactionStatus);
        } catch (Exception e) {
            transactionManager.rollback(transactionStatus);
            throw e;
        }
        return listfiles;
    }

    @Override
    public void writeChunk(final StepContext batchContext, final List<BsGlTranHist> items) {
        if (BusiUtil.isNull(batchContext.getParam("systemId"))) {
            throw Exceptions.createException("FILEACCESS0001");
        }
        // The handler is chosen by system id, and insertSource then receives every item of the
        // chunk before any row is checked or skipped.
        SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef(batchContext.getParam("systemId").toString());
        if (BusiUtil.isNull(systemCommentService)) {
            throw Exceptions.createException("FILEACCESS0002");
        }
        Date runDate = (Date)batchContext.getParam("runDate");
        systemCommentService.insertSource(items, runDate);
        List<BsGlTranHist> bsGlTranHistPos = new ArrayList<BsGlTranHist>();
        List<GlErrorTranHist> glErrorTranHists = new ArrayList<>();
        List<GlErrorTranHist> glErrorTranHistPos = new ArrayList<>();
        List<String> glTranKeys = new ArrayList<>();
        for (BsGlTranHist bsGlTranHistCheckPo : items) {
            // The key is glSeqNo, an underscore and the amount's toString, for example
            // "G100_25.50". A null sequence number or amount throws here, outside the try, so the
            // chunk fails instead of logging an error row.
            String glTranKey = bsGlTranHistCheckPo.getGlSeqNo().concat("_").concat(bsGlTranHistCheckPo.getAmount().toString());
            // 缓存中已存在的流水跳过
            if (redisUtil.sHasKey(AcMqDict.MQ_AC.getKey(),glTranKey)) {
                continue;
            } else {
                try {
                    //校验传入的数据并转化为日中流水数据
                    genPostComponent.checkCovert(bsGlTranHistCheckPo);
                    // Looks up the row by glSeqNo and effectDate. When a row already exists, the
                    // item is dropped: it is neither inserted nor logged as an error.
                    BsGlTranHist bsGlTranHist = new BsGlTranHist();
                    bsGlTranHist.setGlSeqNo(bsGlTranHistCheckPo.getGlSeqNo());
                    bsGlTranHist.setEffectDate(bsGlTranHistCheckPo.getEffectDate());
                    BsGlTranHist theBsGlTranHistPo = (BsGlTranHist)bsGlTranHistDao.selectOne("selectOne",bsGlTranHist);
                    if (BusiUtil.isNull(theBsGlTranHistPo)) {
                        // An index id supplied in the file is kept; only a null one gets a new
                        // sequence value.
                        bsGlTranHistCheckPo.setIndexId(Objects.isNull(bsGlTranHistCheckPo.getIndexId()) ? GlSequences.getBsGlTranHistIndex() : bsGlTranHistCheckPo.getIndexId());
                        bsGlTranHistCheckPo.setDataFlag("INP");
                        bsGlTranHistCheckPo.setPostFlag("N");
                        bsGlTranHistPos.add(bsGlTranHistCheckPo);
                        glTranKeys.add(glTranKey);
                        // This copy serves as a delete key for the deleteBySeqNo batch that runs
                        // after the insert.
                        glErrorTranHistPos.add(BsGlTranHistToGlErrorTranHistConvert.INSTANCE.to(bsGlTranHistCheckPo));
                    }
                } catch (Exception e) {
                    // Validation or lookup failures become error history rows carrying the stack
                    // trace, cut to 900 characters.
                    GlErrorTranHist glErrorTranHist = BsGlTranHistToGlErrorTranHistConvert.INSTANCE.to(bsGlTranHistCheckPo);
                    glErrorTranHist.setErrorDesc(Arrays.toString(e.getStackTrace()));
                    if(glErrorTranHist.getErrorDesc().length() >ERROR_DESC_SIZE)
                    {
                        glErrorTranHist.setErrorDesc(glErrorTranHist.getErrorDesc().substring(0, ERROR_DESC_SIZE));
                    }
                    glErrorTranHists.add(glErrorTranHist);
                }
            }
        }

        // Any rejected row in this chunk sets status false. A clean chunk writes true only when
        // the current value is not already false.
        if (!glErrorTranHists.isEmpty()) {
            Boolean status = false;
            batchContext.setParam("status",status);
            glErrorTranHistDao.insertAddBatch(glErrorTranHists);
        } else if (!Boolean.FALSE.equals(batchContext.getParam("status"))) {
            Boolean status = true;
            batchContext.setParam("status",status);
        }
        // Accepted rows are inserted first, then their error rows are removed, and only then are
        // their keys added to Redis, so a failing insert leaves the keys out of the set.
        if (!bsGlTranHistPos.isEmpty()) {
            bsGlTranHistDao.insertAddBatch(bsGlTranHistPos);
            glErrorTranHistDao.deleteAddBatch("deleteBySeqNo",glErrorTranHistPos);
            redisUtil.sSet(AcMqDict.MQ_AC.getKey(),glTranKeys.toArray());
        }
    }
}
