/*
 * Imports end-of-day account ledger files into the general ledger tables as a partitioned batch
 * step, using each local file name as a node id. getNodeIdList lists the file names of this
 * system's EOD_ACCT file checks with end flag Y. For each file, beforeSegment deletes the rows
 * matched by that file name and loads mapping caches into the step context. getPageList then reads
 * a page of entities, numbers them and groups them by busiBranchKey, and writeChunk stores the raw
 * rows before dealLedgerAcctBal resolves product mappings and gl codes group by group.
 * dealLedgerAcctBal reads its caches from the context under the GL_* keys, so beforeSegment must
 * have run for the same context, and saveData inserts everything gathered for a chunk in one pass.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.backupClean.dao.CleanDao;
import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.convert.BsGlTranHistMappingEntityToGlLedgerAcctBalConvert;
import com.dalnovex.accounting.convert.GlLedgerAcctToGlErrorLedgerInfoHistConvert;
import com.dalnovex.accounting.convert.GlLedgerModuleEntityToGlLedgerAcctConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlCompany;
import com.dalnovex.accounting.dbmodel.GlErrorLedgerInfo;
import com.dalnovex.accounting.dbmodel.GlLedgerAcct;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlProdCodeMapping;
import com.dalnovex.accounting.dbmodel.GlProdCodePostMapping;
import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;
import com.dalnovex.accounting.engine.api.ProdMappingService;
import com.dalnovex.accounting.engine.api.SystemCommentMappingService;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorLedgerInfoDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodeMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodePostMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.entity.TranHistMappingEntity;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalCbiDao;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalIfbmDao;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalRlcsDao;
import com.dalnovex.accounting.engine.fileaccess.dao.GlLedgerAcctBalT24Dao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.engine.service.SystemDefMappingFactory;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.ledger.entity.GlLedgerModuleEntity;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.param.dao.GlCompanyDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Registered as a named Spring bean; both type arguments are the same, so read and write items are
 * both maps from busiBranchKey to the ledger entities that share that key.
 */
@Service("eodLedgerAcctBalDetailImportStep")
public class EodLedgerAcctBalDetailImportStep extends BatchPostFileTranHistComponent<Map<String, List<GlLedgerModuleEntity>>, Map<String, List<GlLedgerModuleEntity>>> {

    private static final Logger log = LoggerFactory.getLogger(EodLedgerAcctBalDetailImportStep.class);
    /**
     * Longest error description kept on a file check detail; getPageList cuts longer text, so a
     * 3000-character message keeps only its first 2500 characters.
     */
    private static final int MAX_INDEX = 2500;
    private static final String ZERO = "0";
    /**
     * Fixed profit center written on every account header that dealLedgerAcctBal builds.
     */
    private static final String PROFIT_CENTER = "99";
    private static final String BRACKET = "]";
    /**
     * Serves twice: as the totalCheckType value that leaves a product mapping out of the check,
     * and as the fallback for a null accounting status, amount type or branch key in error
     * records.
     */
    private static final String N = "N";
    /**
     * Wildcard that replaces the accounting status in the second, broader mapping lookup, and the
     * default transaction category of account headers.
     */
    private static final String ALL = "ALL";
    private static final String NOT_FOUND = "] not found";
    /**
     * Formatted with String.format, so it uses %s, while the messages passed to the logger use {}
     * placeholders.
     */
    private static final String PROD_MAPPING_NOT_FOUND = " prodMapping for [%s] not found";
    private static final String PROD_MAPPING_NOT_FOUND_CODE = "SERVICE0007";
    private static final String TOTAL_CHECK_N = "] is found, but the totalCheckType is N";
    private static final String PROD_MAPPING_NOT_JOIN_MEAAGE = " prodMapping for [{}] is found, but the totalCheckType is N不参加总分核对流水";
    private static final String LEDGER_ERROR = "请检查核算要素[%s]";
    private static final String NON_JOIN = "不参加总分核对流水:{}";
    private static final String PROD_ACCOUNT_NON = "不参加总分核对流水,未在gl_prod_accounting中找到相关配置";
    private static final String PROD_ACCOUNT_TYPE_ERROR = "glProdAccounting not match: prodType[{}]-accountingStatus[{}],不参加总分核对,分户[{}]";
    private static final String LEDGER_CONVERT_ERROR = "分户信息转换异常：{}";
    /**
     * Keys under which beforeSegment stores lookup caches and services in the step context and
     * dealLedgerAcctBal reads them back; both sides must use the same constant.
     */
    public static final String GL_PROD_MAPPING_MAP = "glProdMappingMap";
    public static final String GL_PROD_ACCOUNTING_MAP = "glProdAccountingMap";
    public static final String GL_PROD_CODE_MAPPING_MAP = "glProdCodeMappingMap";
    public static final String GL_PROD_CODE_POST_MAPPING_MAP = "glProdCodePostMappingMap";
    public static final String GL_PROD_MAPPING_SYSTEM_ID = "glProdMappingSystemId";
    public static final String SYSTEM_COMMENT_MAPPING_SERVICE = "systemCommentMappingService";
    private static final String SIGN_SEGMENT_COST = "分段整体耗时";
    /**
     * Context key for the source system code, which selects the system-specific reader and the
     * mapping services.
     */
    private static final String SYSTEM_ID = "systemId";
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private GlErrorLedgerInfoDao glErrorLedgerInfoDao;
    @Resource
    private GlLedgerAcctBalDao glLedgerAcctBalDao;
    @Resource
    private GlLedgerAcctDao glLedgerAcctDao;
    /**
     * One balance DAO per source system; afterPartition and beforeSegment clear all four together
     * with the main ledger tables.
     */
    @Resource
    private GlLedgerAcctBalCbiDao glLedgerAcctBalCbiDao;
    @Resource
    private GlLedgerAcctBalIfbmDao glLedgerAcctBalIfbmDao;
    @Resource
    private GlLedgerAcctBalRlcsDao glLedgerAcctBalRlcsDao;
    @Resource
    private GlLedgerAcctBalT24Dao glLedgerAcctBalT24Dao;
    /**
     * Supplies the GlSystem record whose run date is used for deletes, sequence numbers and
     * balance dates.
     */
    @Resource
    private GlStor glStor;
    @Resource
    private GlProdCodeMappingDao glProdCodeMappingDao;
    @Resource
    private GlProdAccountingDao glProdAccountingDao;
    @Resource
    private GlProdCodePostMappingDao glProdCodePostMappingDao;
    @Resource
    private GlErrorCommon glErrorCommon;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private CleanDao cleanDao;
    @Resource
    private ProdMappingService prodMappingService;
    @Resource
    private GlCompanyDao glCompanyDao;
    /**
     * Maps a source system id to the id stored on inserted account and balance rows.
     */
    @Resource
    private GlSystemMappingService glSystemMappingService;

    /**
     * Clears the run date's ledger data for the systems whose file checks the
     * selectByEodAcctEndFlag statement returns, then resets this system's EOD_ACCT end flags from
     * Y to I.
     */
    @Override
    public void afterPartition(PartitionContext batchContext) {
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByEodAcctEndFlag");
        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        // With no such system, nothing is deleted or reset.
        if (BusiUtil.isNull(systemList)) {
            return;
        }
        // Adds the companion code of each of these three systems so the deletes cover it too; a
        // list holding only the CBS code becomes CBS plus T24.
        if (systemList.contains(FileSystemEnum.FMS.getCode())) {
            systemList.add(FileSystemEnum.FIN.getCode());
        }
        if (systemList.contains(FileSystemEnum.CBIB.getCode())) {
            systemList.add(FileSystemEnum.CBI.getCode());
        }
        if (systemList.contains(FileSystemEnum.CBS.getCode())) {
            systemList.add(FileSystemEnum.T24.getCode());
        }
        GlSystem glSystem = glStor.getGlSystem();
        Map<String, Object> deleteParam = new HashMap<>();
        deleteParam.put("runDate", glSystem.getRunDate());
        deleteParam.put("systemList", systemList);
        // Removes the run date's rows for every listed system from the account table, the balance
        // table, the four per-system balance tables and the error table.
        glLedgerAcctDao.delete("deleteBySystem", deleteParam);
        glLedgerAcctBalDao.delete("deleteBySystem", deleteParam);
        glLedgerAcctBalCbiDao.delete("deleteBySystem", deleteParam);
        glLedgerAcctBalIfbmDao.delete("deleteBySystem", deleteParam);
        glLedgerAcctBalRlcsDao.delete("deleteBySystem", deleteParam);
        glLedgerAcctBalT24Dao.delete("deleteBySystem", deleteParam);
        glErrorLedgerInfoDao.delete("deleteBySystem", deleteParam);

        //更新文件标志为初始标志
        String fileType = "EOD_ACCT";
        // The end flag of each matching check changes from Y to I, and the checks are written back
        // by sequence number in one batch.
        String systemId = (String) batchContext.getParam(SYSTEM_ID);
        BsFileCheck bsFileCheckPo = new BsFileCheck();
        bsFileCheckPo.setSystemId(systemId);
        bsFileCheckPo.setFileType(fileType);
        bsFileCheckPo.setEndFlag("Y");
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectList", bsFileCheckPo);
        bsFileChecks.forEach(bsFileCheck -> bsFileCheck.setEndFlag("I"));
        bsFileCheckDao.updateAddBatch("updateBySeqNo", bsFileChecks);
    }

    /**
     * The node id of the data location is used as the file name both here and in getPageList.
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();

        Map<String, Object> deleteParam = new HashMap<>();
        preBatchStepComponent(batchContext);
        //更新runDate
        batchContext.setParam("runDate", glSystemDao.getDate().getRunDate());
        deleteParam.put("fileName", node);
        deleteParam.put(SYSTEM_ID, batchContext.getParam(SYSTEM_ID));
        // Deleting the rows matched by this file name and system first means a repeated segment
        // for the same file does not leave its earlier rows next to the new ones; the error table
        // is not cleared here.
        glLedgerAcctDao.delete("deleteByFileName", deleteParam);
        glLedgerAcctBalDao.delete("deleteByFileName", deleteParam);
        glLedgerAcctBalCbiDao.delete("deleteByFileName", deleteParam);
        glLedgerAcctBalIfbmDao.delete("deleteByFileName", deleteParam);
        glLedgerAcctBalRlcsDao.delete("deleteByFileName", deleteParam);
        glLedgerAcctBalT24Dao.delete("deleteByFileName", deleteParam);
        batchContext.setParam(AcCommonEnum.SYSTEM.getCode(), glStor.getGlSystem());
        batchContext.setParam("runDate", glStor.getGlSystem().getRunDate());
        //初始化产品映射与科目映射参数
        Map<TranHistMappingEntity, GlProdMapping> glProdMappingMap = new HashMap<>();
        batchContext.setParam(GL_PROD_MAPPING_MAP, glProdMappingMap);
        // dealLedgerAcctBal looks these up with keys of the form accounting status-product
        // type-business unit, accounting status-amount type-total check type, and business
        // product-gl code.
        Map<String, GlProdAccounting> glProdAccountingMap = acMappingParamInitComponent.dealGlProdAccountingByprodTypeAndAccStatus();
        Map<String, GlProdCodeMapping> glProdCodeMappingMap = acMappingParamInitComponent.dealGlProdCodeMapping();
        Map<String, GlProdCodePostMapping> glProdCodePostMappingMap = acMappingParamInitComponent.dealGlProdCodePostMappingMapByGlCodeAndBusi();
        batchContext.setParam(GL_PROD_ACCOUNTING_MAP, glProdAccountingMap);
        batchContext.setParam(GL_PROD_CODE_MAPPING_MAP, glProdCodeMappingMap);
        batchContext.setParam(GL_PROD_CODE_POST_MAPPING_MAP, glProdCodePostMappingMap);
        SystemCommentMappingService flowByGlSystemDef = SystemDefMappingFactory.getFlowByGlSystemDef((String) batchContext.getParam(SYSTEM_ID));
        // The system's preloaded product mapping data, which is passed back to
        // prodMappingService.getProdMapping on each cache miss.
        Object prodMapping = prodMappingService.getProdMappingMap((String) batchContext.getParam(SYSTEM_ID));
        batchContext.setParam(GL_PROD_MAPPING_SYSTEM_ID, prodMapping);
        batchContext.setParam(SYSTEM_COMMENT_MAPPING_SERVICE, flowByGlSystemDef);
    }

    /**
     * Delegates to the inherited completion step with EOD_SUM_ACCT as the code; no ledger data is
     * touched here.
     */
    @Override
    public void afterSegment(StepContext batchContext) {
        afterBatchStepComponent(batchContext, "EOD_SUM_ACCT");
    }

    /**
     * Reads one page of the segment's file starting at offset and returns at most one item; on a
     * read failure it returns an empty list and marks the file as failed instead of throwing.
     */
    public List<Map<String, List<GlLedgerModuleEntity>>> getPageList(StepContext stepContext, int offset) {
        DataLocation dataLocation = stepContext.getDataLocation();
        String node = dataLocation.getNodeId();
        Date runDate = (Date) stepContext.getParam("runDate");
        log.debug("获取PageList开始node={},tableId={}，stepName={}", node, dataLocation.getTableId(), stepContext.getStepName());
        List<Map<String, List<GlLedgerModuleEntity>>> dataList = new LinkedList<>();
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setLocalFileName(node);
        // Takes the latest detail row for this file name; its seqNo links a new BsFileCheck that
        // carries the same end time.
        BsFileCheckDetail bsFileCheckDetailOne = (BsFileCheckDetail) bsFileCheckDetailDao.selectOne("selectMaxByFileName", bsFileCheckDetail);
        Date now = new Date();
        bsFileCheckDetailOne.setEndDate(now);
        BsFileCheck bsFileCheckOne = new BsFileCheck();
        bsFileCheckOne.setSeqNo(bsFileCheckDetailOne.getSeqNo());
        bsFileCheckOne.setEndDate(now);
        try {
            String systemId = (String) stepContext.getParam(SYSTEM_ID);
            SystemCommentService systemService = SystemDefFactory.getFlowByGlSystemDef(systemId);
            // The reader is chosen by system id and returns the entities from offset up to the
            // page size set in the step's runtime properties.
            List<GlLedgerModuleEntity> glLedgerAcctEntityList = systemService.readFileLedgerToList(node, offset,
                    stepContext.getRuntimeProperties().getPageSize(),
                    stepContext);
            if (BusiUtil.isNotNull(glLedgerAcctEntityList)) {
                // Fetches one sequence number per entity in a single call and assigns them by
                // position, so the first entity gets the first number.
                List<Long> seqs = GlSequences.getGlLedgerAcctSourceSeqs(systemService.getName().toString(), glLedgerAcctEntityList.size(), runDate);
                for (int i = 0; i < seqs.size(); i++) {
                    GlLedgerModuleEntity glLedgerModuleEntity = glLedgerAcctEntityList.get(i);
                    glLedgerModuleEntity.setSeqNo(seqs.get(i));
                }
                // Groups entities that share a busiBranchKey; for example keys A, A, B give
                // {A=[e1, e2], B=[e3]}, and dealLedgerAcctBal later treats each key as one group.
                Map<String, List<GlLedgerModuleEntity>> dataMap = glLedgerAcctEntityList.stream().
                        collect(Collectors.groupingBy(GlLedgerModuleEntity::getBusiBranchKey));
                dataList.add(dataMap);
            }
            // Set to S only after reading and numbering both finish; an empty page also counts as
            // success.
            bsFileCheckDetailOne.setStatus("S");
        } catch (Exception e) {
            log.error("EodLedgerAcctBalDetailImportStep 文件解析失败！>>>", e);
            bsFileCheckDetailOne.setStatus("F");
            String errorDesc = "文件解析失败！" + e;
            if (errorDesc.length() > MAX_INDEX) {
                errorDesc = errorDesc.substring(0, MAX_INDEX);
            }
            bsFileCheckDetailOne.setErrorDesc(errorDesc);
            // Only the failure path sets an end flag on the file check; on success this object
            // carries just its seqNo and end date.
            bsFileCheckOne.setEndFlag("F");
        }
        // Both records travel in the step context under these keys; nothing in this class reads
        // them back.
        stepContext.setParam("batchFileCheckDetail", bsFileCheckDetailOne);
        stepContext.setParam("batchFileCheck", bsFileCheckOne);
        return dataList;
    }


    /**
     * Adds no segment conditions; the map is left as given.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> segmentCondMap) {

    }

    /**
     * Builds the node list from this system's EOD_ACCT file checks that have end flag Y and the
     * transaction date DateUtils.getLastDay derives from the next run date, adding the local file
     * name of every detail row under each check's seqNo and batchNo.
     */
    public List<String> getNodeIdList(PartitionContext batchContext, String centerId) {
        String fileType = "EOD_ACCT";
        String systemId = (String) batchContext.getParam(SYSTEM_ID);
        BsFileCheck bsFileCheckPo = new BsFileCheck();
        List<String> listfiles = new ArrayList<>();
        try {
            bsFileCheckPo.setSystemId(systemId);
            bsFileCheckPo.setFileType(fileType);
            bsFileCheckPo.setEndFlag("Y");
            Date nextRunDate = glSystemDao.getDate().getNextRunDate();
            Date runDate = DateUtils.getLastDay(nextRunDate);
            bsFileCheckPo.setTranDate(runDate);
            List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectList", bsFileCheckPo);
            for (BsFileCheck bsFileCheck : bsFileChecks) {
                BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                bsFileCheckDetail.setSeqNo(bsFileCheck.getSeqNo());
                bsFileCheckDetail.setBatchNo(bsFileCheck.getBatchNo());
                bsFileCheck.setEndFlag("I");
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


    /**
     * Stores each chunk in two stages: first the raw entities through the system's
     * insertSourceLedgerByGroup, then the mapped headers, balances and errors through
     * storeDateByGroup. Any failed group sets the STATUS context value to N, and a chunk without
     * failures leaves STATUS as it was.
     */
    public void writeChunk(StepContext batchContext, List<Map<String, List<GlLedgerModuleEntity>>> item) {
        boolean fileStatus = true;
        if (BusiUtil.isNotNull(item)) {
            String systemId = (String) batchContext.getParam(SYSTEM_ID);
            SystemCommentService systemService = SystemDefFactory.getFlowByGlSystemDef(systemId);
            batchContext.getParam(batchContext.getDataLocation().getNodeId());
            systemService.insertSourceLedgerByGroup(item);
            // 组装转换流水
            if (BusiUtil.isNotNull(item)) {
                fileStatus = storeDateByGroup(item, systemId, batchContext);
            }
        }
        if (!fileStatus) {
            batchContext.setParam("STATUS", "N");
        }
    }

    /**
     * 按分组处理分户数据并入库
     *
     * @param item         分组后的分户数据
     * @param system       系统标识
     * @param batchContext 批量上下文
     * @return 全部分组处理成功时返回true
     */
    private boolean storeDateByGroup(List<Map<String, List<GlLedgerModuleEntity>>> item, String system, StepContext batchContext) {
        // AtomicBoolean lets the lambdas below change the result; it stays true until some group
        // returns false.
        AtomicBoolean isError = new AtomicBoolean(true);
        // Records from every group of the chunk collect here, keyed by branch, so one saveData
        // call inserts the whole chunk.
        Map<String, List<GlErrorLedgerInfo>> ledgerErrorMap = new HashMap<>();
        Map<String, List<GlLedgerAcct>> ledgerAcctMap = new HashMap<>();
        Map<String, List<GlLedgerAcctBal>> ledgerBalMap = new HashMap<>();
        item.forEach(ledgerMap -> {
            // A failed group only records its error; the remaining groups of the chunk are still
            // processed and saved.
            ledgerMap.keySet().forEach(key -> {
                if (!dealLedgerAcctBal(key, system, ledgerMap,
                        ledgerErrorMap, ledgerAcctMap, ledgerBalMap, batchContext)) {
                    isError.set(false);
                }
            });
        });
        batchContext.getParam(batchContext.getDataLocation().getNodeId());
        Date runDate = (Date) batchContext.getParam("runDate");
        //保存数据
        saveData(ledgerErrorMap, ledgerAcctMap, ledgerBalMap, runDate);
        return isError.get();
    }

    /**
     * 数据入库
     *
     * @param ledgerErrorMap error数据
     * @param ledgerAcctMap  data数据
     * @param ledgerBalMap   余额数据
     * @param runDate        runDate
     */
    private void saveData(Map<String, List<GlErrorLedgerInfo>> ledgerErrorMap, Map<String,
            List<GlLedgerAcct>> ledgerAcctMap, Map<String, List<GlLedgerAcctBal>> ledgerBalMap, Date runDate) {
        // Error records are numbered and inserted first. Each non-empty map is flattened into one
        // list, given that many sequence numbers in one call and inserted in one batch; an empty
        // map requests no numbers.
        if (!ledgerErrorMap.isEmpty()) {
            List<GlErrorLedgerInfo> errorList = new ArrayList<>();
            ledgerErrorMap.values().forEach(value -> errorList.addAll(value));
            int size = errorList.size();
            List<Long> seqs = GlSequences.getErrorGlLedgerAcctSeqs(size, runDate);
            for (int i = 0; i < size; i++) {
                GlErrorLedgerInfo errorLedgerInfo = errorList.get(i);
                errorLedgerInfo.setGlIndexId(seqs.get(i));
            }
            glErrorLedgerInfoDao.insertAddBatch(errorList);
        }
        if (!ledgerAcctMap.isEmpty()) {
            List<GlLedgerAcct> dataList = new ArrayList<>();
            ledgerAcctMap.values().forEach(value -> dataList.addAll(value));
            int size = dataList.size();
            List<Long> seqs = GlSequences.getGlLedgerAcctSeqs(size, runDate);
            for (int i = 0; i < size; i++) {
                GlLedgerAcct data = dataList.get(i);
                data.setGlIndexId(seqs.get(i));
                // The incoming system id is copied into sourceSystemId before it is replaced with
                // the mapped id; reversing these two lines would store the mapped id in both
                // fields.
                data.setSourceSystemId(data.getSystemId());
                data.setSystemId(glSystemMappingService.postIdListSystemMapping(data.getSystemId()));
            }
            glLedgerAcctDao.insertAddBatch(dataList);
        }
        if (!ledgerBalMap.isEmpty()) {
            List<GlLedgerAcctBal> dataList = new ArrayList<>();
            ledgerBalMap.values().forEach(value -> dataList.addAll(value));
            int size = dataList.size();
            List<Long> seqs = GlSequences.getGlLedgerAcctBalSeqs(size, runDate);
            for (int i = 0; i < size; i++) {
                GlLedgerAcctBal data = dataList.get(i);
                data.setGlIndexId(seqs.get(i));
                // Same order as for account rows: keep the source id first, then overwrite it with
                // the mapped one.
                data.setSourceSystemId(data.getSystemId());
                data.setSystemId(glSystemMappingService.postIdListSystemMapping(data.getSystemId()));
            }
            glLedgerAcctBalDao.insertAddBatch(dataList);
        }
    }

    /**
     * Handles one busiBranchKey group. When any exception occurs it adds one error record built
     * from the group's first entity and returns false; otherwise it returns true, even when
     * balances were dropped or recorded as errors.
     */
    private boolean dealLedgerAcctBal(String key, String system, Map<String, List<GlLedgerModuleEntity>> ledgerMap,
                                      Map<String, List<GlErrorLedgerInfo>> ledgerErrorMap,
                                      Map<String, List<GlLedgerAcct>> ledgerAcctMap,
                                      Map<String, List<GlLedgerAcctBal>> ledgerBalMap, StepContext batchContext) {

        // These caches must have been placed in this context by beforeSegment.
        Map<TranHistMappingEntity, GlProdMapping> glProdMappingMap =
                (Map<TranHistMappingEntity, GlProdMapping>) batchContext.getParam(GL_PROD_MAPPING_MAP);
        Map<String, GlProdAccounting> glProdAccountingMapping = (Map<String, GlProdAccounting>) batchContext.getParam(GL_PROD_ACCOUNTING_MAP);
        Map<String, GlProdCodeMapping> dealGlProdCodeMapping = (Map<String, GlProdCodeMapping>) batchContext.getParam(GL_PROD_CODE_MAPPING_MAP);
        Map<String, GlProdCodePostMapping> dealGlProdCodePostMappingMapByGlCodeAndBusi =
                (Map<String, GlProdCodePostMapping>) batchContext.getParam(GL_PROD_CODE_POST_MAPPING_MAP);
        // Balances are dated with the run date of the GlSystem stored by beforeSegment.
        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        List<GlLedgerModuleEntity> glLedgerModuleEntityList = ledgerMap.get(key);
        // The group's first entity stands for the whole group: its mapping key selects the product
        // mapping, and its gl code decides which branch every balance of the group takes.
        GlLedgerModuleEntity glLedgerModuleEntity = ledgerMap.get(key).get(0);
        // Marks whether the current balance found a code mapping; in that case it is set true
        // first and set false only when no accounting configuration matches.
        AtomicBoolean isNeed = new AtomicBoolean(false);
        try {
            TranHistMappingEntity tranHistMappingEntity = BsGlTranHistMappingEntityToGlLedgerAcctBalConvert.INSTANCE.from(glLedgerModuleEntity);
            // The cache key is the converted mapping entity, so its equals decides which groups
            // share one entry and skip the service call.
            GlProdMapping prodMapping = glProdMappingMap.get(tranHistMappingEntity);
            //获取产品映射
            if (BusiUtil.isNull(prodMapping)) {
                SystemCommentMappingService flowByGlSystemDef = (SystemCommentMappingService) batchContext.getParam(SYSTEM_COMMENT_MAPPING_SERVICE);
                prodMapping = prodMappingService.getProdMapping((String)
                                batchContext.getParam(SYSTEM_ID),
                        tranHistMappingEntity, batchContext.getParam(GL_PROD_MAPPING_SYSTEM_ID));
                // The result is cached even when null; because get then returns null again, a
                // missing mapping is looked up anew for every group that needs it.
                glProdMappingMap.put(tranHistMappingEntity, prodMapping);
            }
            if (BusiUtil.isNull(prodMapping)) {
                // Thrown so the catch below records the missing mapping with code SERVICE0007 and
                // the group returns false.
                throw Exceptions.createException(PROD_MAPPING_NOT_FOUND_CODE, String.format(PROD_MAPPING_NOT_FOUND, tranHistMappingEntity));
            }
            // A mapping with totalCheckType N leaves the group out entirely: no header, balance or
            // error record is produced, and the group still counts as successful.
            if (BusiUtil.isEquals(prodMapping.getTotalCheckType(), N)) {
                log.debug(PROD_MAPPING_NOT_JOIN_MEAAGE, tranHistMappingEntity);
                isNeed.set(false);
            } else {
                String totalCheckType = prodMapping.getTotalCheckType();
                String prodType = prodMapping.getProdType();
                for (GlLedgerModuleEntity entity : glLedgerModuleEntityList) {
                    for (GlLedgerAcctBal balanceInfo : entity.getBalanceArrayList()) {
                        GlCompany glCompany = new GlCompany();
                        glCompany.setCompany(balanceInfo.getCompany());
                        // Queried once per balance, with no caching; an unknown company code
                        // throws MANAGER0048 and sends the whole group to the error path.
                        GlCompany company = glCompanyDao.selectOne(glCompany);
                        //校验法人信息
                        if (BusiUtil.isNull(company)) {
                            throw Exceptions.createException("MANAGER0048", glCompany.getCompany());
                        }
                        //根据产品映射匹配表信息
                        String prodCodeMappingKey = balanceInfo.getAccountingStatus() + "-" + balanceInfo.getAmtType() + "-" + totalCheckType;
                        GlProdCodeMapping glProdCodeMappings = dealGlProdCodeMapping.get(prodCodeMappingKey);
                        // Concatenated without a separator, so S1, P01 and 123 give S1P01123; the
                        // header gets the same value.
                        balanceInfo.setUnionInternalKey(entity.getSystemId() + entity.getBusiProd() + entity.getAcctInternalKey());
                        // Read from the group's first entity, not the current one, and reset for
                        // every balance because it is declared inside the loop.
                        String glcode = glLedgerModuleEntity.getGlCode();
                        if (BusiUtil.isNull(glcode)) {
                            if (null == glProdCodeMappings) {
                                prodCodeMappingKey = ALL + "-" + balanceInfo.getAmtType() + "-" + totalCheckType;
                                glProdCodeMappings = dealGlProdCodeMapping.get(prodCodeMappingKey);
                            }
                            // When neither key matches, the balance is skipped and no error record
                            // is written.
                            if (BusiUtil.isNotNull(glProdCodeMappings)) {
                                isNeed.set(true);
                                // A mapping with glCodeCol names a property of the matching
                                // GlProdAccounting whose value becomes the gl code; without it,
                                // the mapping's own glCode is used.
                                if (BusiUtil.isNotNull(glProdCodeMappings.getGlCodeCol())) {
                                    // Tries the mapping's accounting status first, then ALL, each
                                    // combined with the product type and the company's CNY
                                    // business unit.
                                    String prodAccountKey = glProdCodeMappings.getAccountingStatus() + "-" + prodType + "-" + company.getCnyBusinessUnit();
                                    GlProdAccounting glProdAccount = glProdAccountingMapping.get(prodAccountKey);
                                    if (BusiUtil.isNull(glProdAccount)) {
                                        prodAccountKey = ALL + "-" + prodType + "-" + company.getCnyBusinessUnit();
                                        glProdAccount = glProdAccountingMapping.get(prodAccountKey);

                                    }
                                    if (BusiUtil.isNotNull(glProdAccount)) {
                                        //根据字段获取glcode
                                        Map glProdAccountMap = BeanUtil.beanToMap(glProdAccount);
                                        String glCodeCol = glProdCodeMappings.getGlCodeCol();
                                        // amtTypeExp keeps the name of the column the gl code came
                                        // from.
                                        balanceInfo.setAmtTypeExp(glCodeCol);
                                        Object glCodeObj = glProdAccountMap.get(glCodeCol);
                                        if (BusiUtil.isNotNull(glCodeObj)) {
                                            glcode = glCodeObj.toString();
                                        }
                                    } else {
                                        // No accounting row matched either status: the error lists
                                        // both statuses tried, and isNeed false keeps this balance
                                        // out of both later branches.
                                        log.debug(PROD_ACCOUNT_TYPE_ERROR, prodType, balanceInfo.getAccountingStatus(), balanceInfo.toString());
                                        GlErrorLedgerInfo glErrorLedgerInfo = GlLedgerAcctToGlErrorLedgerInfoHistConvert.INSTANCE.to(entity);
                                        glErrorLedgerInfo.setAccountingStatus((String) BusiUtil.nvl(balanceInfo.getAccountingStatus(), N));
                                        glErrorLedgerInfo.setAmtType((String) BusiUtil.nvl(balanceInfo.getAmtType(), N));
                                        glErrorLedgerInfo.setErrorDesc(PROD_ACCOUNT_NON + "[accountingStatus:(" + ALL + "|" + glProdCodeMappings.getAccountingStatus() + ")" +
                                                "prodType:(" + prodType + ")" +
                                                "businessUnit:(" + company.getCnyBusinessUnit() + ")]");
                                        glErrorLedgerInfo.setSystemId((String) BusiUtil.nvl(entity.getSystemId(), system));
                                        glErrorLedgerInfo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                                        // Errors are grouped by branch, with N standing in for a
                                        // missing branch.
                                        List<GlErrorLedgerInfo> glErrorLedgerInfos = ledgerErrorMap.get(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N));
                                        if (BusiUtil.isNull(glErrorLedgerInfos)) {
                                            glErrorLedgerInfos = new LinkedList<>();
                                            ledgerErrorMap.put(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N), glErrorLedgerInfos);
                                        }
                                        glErrorLedgerInfos.add(glErrorLedgerInfo);
                                        isNeed.set(false);
                                    }
                                } else {
                                    glcode = glProdCodeMappings.getGlCode();
                                }
                                // A balance is kept only with both a gl code and a matched
                                // mapping; it is stamped with the gl code, product type and run
                                // date and filed under its branch, and HashMap also accepts a null
                                // branch as a key.
                                if ((BusiUtil.isNotNull(glcode)) && isNeed.get()) {  //判断glcode是否正确，判断是否需要保存当前数据
                                    balanceInfo.setGlCode(glcode);
                                    balanceInfo.setProdType(prodType);
                                    balanceInfo.setTranDate(runDate);
                                    List<GlLedgerAcctBal> glLedgerAcctBals = ledgerBalMap.get(balanceInfo.getBranch());
                                    if (BusiUtil.isNull(glLedgerAcctBals)) {
                                        glLedgerAcctBals = new LinkedList<>();
                                        ledgerBalMap.put(balanceInfo.getBranch(), glLedgerAcctBals);
                                    }
                                    glLedgerAcctBals.add(balanceInfo);
                                } else if (isNeed.get()) {
                                    log.debug(NON_JOIN, balanceInfo.toString());
                                    GlErrorLedgerInfo glErrorLedgerInfo = GlLedgerAcctToGlErrorLedgerInfoHistConvert.INSTANCE.to(entity);
                                    glErrorLedgerInfo.setAccountingStatus((String) BusiUtil.nvl(balanceInfo.getAccountingStatus(), N));
                                    glErrorLedgerInfo.setAmtType((String) BusiUtil.nvl(balanceInfo.getAmtType(), N));
                                    glErrorLedgerInfo.setErrorDesc(PROD_ACCOUNT_NON);
                                    glErrorLedgerInfo.setSystemId((String) BusiUtil.nvl(entity.getSystemId(), system));
                                    glErrorLedgerInfo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                                    List<GlErrorLedgerInfo> glErrorLedgerInfos = ledgerErrorMap.get(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N));
                                    if (BusiUtil.isNull(glErrorLedgerInfos)) {
                                        glErrorLedgerInfos = new LinkedList<>();
                                        ledgerErrorMap.put(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N), glErrorLedgerInfos);
                                    }
                                    glErrorLedgerInfos.add(glErrorLedgerInfo);

                                }
                            }
                        } else {//glcode不为空时校验产品科目映射
                            // When the first entity already carries a gl code, the balance is only
                            // checked against the post mapping for the business product and gl
                            // code, and it is not added to the balance map.
                            String prodCodePostMappingKey = glLedgerModuleEntity.getBusiProd() + "-" + glcode;
                            GlProdCodePostMapping glProdCodeMapping = dealGlProdCodePostMappingMapByGlCodeAndBusi.get(prodCodePostMappingKey);
                            if (BusiUtil.isNotNull(glProdCodeMapping)) {
                                isNeed.set(true);
                            }
                        }
                    }
                    //生成流水头表信息
                    GlLedgerAcct glLedgerAcctInfo = GlLedgerModuleEntityToGlLedgerAcctConvert.INSTANCE.to(entity);
                    glLedgerAcctInfo.setProfitCenter(PROFIT_CENTER);
                    // Missing values get defaults: ALL for the transaction category and 0 for
                    // inland or offshore.
                    glLedgerAcctInfo.setTranCategory((String) BusiUtil.nvl(entity.getTranCategory(), ALL));
                    glLedgerAcctInfo.setProdType(prodType);
                    glLedgerAcctInfo.setUnionInternalKey(entity.getSystemId() + entity.getBusiProd() + entity.getAcctInternalKey());
                    glLedgerAcctInfo.setInlandOffshore((String) BusiUtil.nvl(entity.getInlandOffshore(), ZERO));
                    // The product type comes from the mapping; when it is empty, the header
                    // becomes an error naming the entity's busiBranchKey instead of being saved.
                    if (BusiUtil.isNull(glLedgerAcctInfo.getProdType())) {
                        GlErrorLedgerInfo glErrorLedgerInfo = GlLedgerAcctToGlErrorLedgerInfoHistConvert.INSTANCE.to(entity);
                        glErrorLedgerInfo.setErrorDesc(String.format(LEDGER_ERROR, entity.getBusiBranchKey()));
                        glErrorLedgerInfo.setSystemId((String) BusiUtil.nvl(entity.getSystemId(), system));
                        glErrorLedgerInfo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                        List<GlErrorLedgerInfo> glErrorLedgerInfos = ledgerErrorMap.get(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N));
                        if (BusiUtil.isNull(glErrorLedgerInfos)) {
                            glErrorLedgerInfos = new LinkedList<>();
                            ledgerErrorMap.put(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N), glErrorLedgerInfos);
                        }
                        glErrorLedgerInfos.add(glErrorLedgerInfo);
                    } else {
                        List<GlLedgerAcct> glLedgerAccts = ledgerAcctMap.get(glLedgerAcctInfo.getBranch());
                        if (BusiUtil.isNull(glLedgerAccts)) {
                            glLedgerAccts = new LinkedList<>();
                            ledgerAcctMap.put(glLedgerAcctInfo.getBranch(), glLedgerAccts);
                        }
                        glLedgerAccts.add(glLedgerAcctInfo);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Covers every failure in the group, such as a missing product mapping or company,
            // with a single error record.
            log.error(LEDGER_CONVERT_ERROR, key);
            GlErrorLedgerInfo glErrorLedgerInfo = GlLedgerAcctToGlErrorLedgerInfoHistConvert.INSTANCE.to(glLedgerModuleEntity);
            glErrorLedgerInfo.setErrorDesc(glErrorCommon.getErrorMessage(e));
            glErrorLedgerInfo.setSystemId((String) BusiUtil.nvl(glLedgerModuleEntity.getSystemId(), system));
            glErrorLedgerInfo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            List<GlErrorLedgerInfo> glErrorLedgerInfos = ledgerErrorMap.get(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N));
            if (BusiUtil.isNull(glErrorLedgerInfos)) {
                glErrorLedgerInfos = new LinkedList<>();
                ledgerErrorMap.put(BusiUtil.nvl(glErrorLedgerInfo.getBranch(), N), glErrorLedgerInfos);
            }
            glErrorLedgerInfos.add(glErrorLedgerInfo);
            // false makes storeDateByGroup report the chunk as failed, which writeChunk turns into
            // STATUS N.
            return false;
        }
    }

}
