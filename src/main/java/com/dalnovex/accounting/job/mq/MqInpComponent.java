/*
 * Takes a batch of incoming transaction history records, stores each group in its source system's
 * own table, then posts the records one at a time into general-ledger entries. onMessage first
 * validates the batch, groups it by systemId and stamps sequence ids. For each record it then runs
 * the checks, reversal matching, entry generation, two flat-plate passes and VAT processing before
 * handing the results to GroupInpBsGlPostComponent.dbCommit. A failure on one record is caught and
 * turned into error-history and error-log rows, and the remaining records are still processed. Run
 * date and batch status are read from the shared GlSystem held by GlStor.
 */
package com.dalnovex.accounting.job.mq;

import com.dalnovex.accounting.business.entry.GenSalPostUnit;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlTranHistToGlErrorLogConvert;
import com.dalnovex.accounting.convert.GlErrorTranHistToErrorLogConvert;
import com.dalnovex.accounting.convert.GlPostToBsGLPostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.GenInpPostComponent;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.GroupInpBsGlPostComponent;
import com.dalnovex.accounting.engine.SettleModeComponent;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.engine.service.TranHistWipeService;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.foreign.exchange.service.AbstractFlatPlateService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * mq和rest调用实时交易逻辑
 */
@Component
public class MqInpComponent {

    private static final Logger log = LoggerFactory.getLogger(MqInpComponent.class);

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlErrorLogDao glErrorLogDao;
    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;
    @Resource
    private GenInpPostComponent genInpPostComponent;
    @Resource
    private GlErrorCommon glErrorCommon;
    @Resource
    private GroupInpBsGlPostComponent groupInpBsGlPostComponent;
    /**
     * Two flat-plate services with different bean names run in sequence in onMessage, and the
     * second receives the first's output, so they are not interchangeable.
     */
    @Resource(name = "flatPlateInpImpl")
    private AbstractFlatPlateService flatPlateInpImpl;
    @Resource(name = "flatPlateSecondInpImpl")
    private AbstractFlatPlateService flatPlateSecondInpImpl;
    @Resource
    private IVatService iVatService;
    @Resource
    private GlBusiParamDao glBusiParamDao;
    @Resource
    private GlStor glStor;
    @Resource
    private TranHistWipeService tranHistWipeService;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private SettleModeComponent settleModeComponent;

    /**
     * Returns true only when at least one record produced error-history rows, either from an
     * exception or from error entries returned by entry generation. Duplicates and records refused
     * while the end-of-day batch runs are logged as errors but leave the result false. dataFlag is
     * stamped on every record, while batchNo is only written onto error-history rows.
     */
    public boolean onMessage(List<BsGlTranHist> bsGlTranHistPos, String dataFlag, String batchNo) {
        GlSystem glSystem = glStor.getGlSystem();
        boolean isError = false;
        // When BusiUtil.isNull treats the batch as absent, nothing is stored and false is
        // returned.
        if(BusiUtil.isNull( bsGlTranHistPos)){
            return  isError;
        }
        //判断mq流水的systemId是否为空
        List<BsGlTranHist> bsGlTranHists = bsGlTranHistPos.stream().filter(item -> BusiUtil.isNull(item.getSystemId())).collect(Collectors.toList());
        // A single record without a systemId aborts the whole batch before anything is written,
        // since the grouping below would fail on a null key.
        if (BusiUtil.isNotNull(bsGlTranHists)) {
            throw Exceptions.createException("FILEACCESS0001");
        }
        Date runDate = glSystem.getRunDate();

        // The groups hold the same record objects as the input list, so the indexId and dataFlag
        // set below are also seen by the per-record loop that follows.
        Map<String, List<BsGlTranHist>> stringListMap = bsGlTranHistPos.parallelStream().collect(Collectors.groupingBy(BsGlTranHist::getSystemId));
        stringListMap.forEach((key, value) -> {
            SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef(key);
            if (BusiUtil.isNull(systemCommentService)) {
                // An unknown systemId aborts the batch, possibly after other systems' groups were
                // already inserted, since the grouped map has no fixed iteration order.
                throw Exceptions.createException("FILEACCESS0002");
            }
            // One sequence value is fetched per record in the group, keyed by the system's name
            // and the run date; a group of 3 records gets 3 ids, assigned in list order.
            List<Long> seqs = GlSequences.getGlTranHistSourceSeqs(systemCommentService.getName().toString(), value.size(), runDate);

            for(int i=0;i<seqs.size();i++){
                value.get(i).setIndexId(seqs.get(i));
                value.get(i).setDataFlag(dataFlag);
            }
            //mq插入源流水表
            systemCommentService.insertAddBatch(value);
        });

        //遍历实时mq bs_gl_tran_hist的数据逐条插入数据库
        for (BsGlTranHist bsGlTranHistPo : bsGlTranHistPos) {

            // Fresh lists for each record, so the error rows and commit data of one record never
            // carry over to the next.
            List<BsGlTranHist> bsGlTranHistList = new ArrayList<>();
            List<GlErrorTranHist> glErrorTranHistList = new ArrayList<>();
            List<GlErrorLog> glErrorLogs = new ArrayList<>();
            List<BsGlPost> glPostList = new ArrayList<>();
            try {
                String batchFinishedFlag = glSystem.getBatchFinishedFlag();
                Date tranDate = bsGlTranHistPo.getTranDate();
                // While the end-of-day batch is unfinished (flag N), records dated on or before
                // the run date are refused. With run date D, records dated D or earlier are
                // rejected and a record dated D+1 goes on.
                if (tranDate.compareTo(glSystem.getRunDate()) <= 0 && batchFinishedFlag.equals("N")) {
                    GlErrorLog glErrorLog = BsGlTranHistToGlErrorLogConvert.INSTANCE.to(bsGlTranHistPo);
                    glErrorLog.setGlIndexId(GlSequences.getGlErrorLogSeq());
                    glErrorLog.setErrorDesc("总账日终批处理已开始，不允许插入历史及当日交易流水：" + bsGlTranHistPo.getGlSeqNo() + " " + bsGlTranHistPo.getAmount());
                    glErrorLogs.add(glErrorLog);
                    // The error log is written here because the continue skips the shared error
                    // writing after the try block, and isError stays false for this case.
                    glErrorLogDao.insertAddBatch(glErrorLogs);
                    continue; //for下一条
                }

                // A record already present by primary key is only logged as a duplicate; its
                // error-log row is written after the try block and nothing is posted.
                BsGlTranHist theBsGlTranHist = bsGlTranHistDao.selectByPrimaryKey(bsGlTranHistPo);
                if (BusiUtil.isNotNull(theBsGlTranHist)) {
                    log.error("mq流水存入重复_{},{}", bsGlTranHistPo.getGlSeqNo(), bsGlTranHistPo.getAmount());
                    GlErrorLog glErrorLog = BsGlTranHistToGlErrorLogConvert.INSTANCE.to(bsGlTranHistPo);
                    glErrorLog.setGlIndexId(GlSequences.getGlErrorLogSeq());
                    glErrorLog.setErrorDesc("流水存入redis异常-重复：" + bsGlTranHistPo.getGlSeqNo() + " " + bsGlTranHistPo.getAmount());
                    glErrorLogs.add(glErrorLog);

                } else {
                    // Copies the incoming amount type and accounting status into their source
                    // fields before the later steps run.
                    bsGlTranHistPo.setSourceAmtType(bsGlTranHistPo.getAmtType());
                    bsGlTranHistPo.setSourceAccountingStatus(bsGlTranHistPo.getAccountingStatus());

                    //结算后校核
                    settleModeComponent.checkSettleMode(bsGlTranHistPo, glSystem);
                    //反向币种校验
                    genPostComponent.checkCovert(bsGlTranHistPo);
                    bsGlTranHistPo.setDataFlag(dataFlag);
                    // S marks the record as posted; the catch block overwrites it with F if any
                    // later step throws.
                    bsGlTranHistPo.setPostFlag("S");
                    // The current time is used only when the sender supplied no timestamp.
                    bsGlTranHistPo.setTranTimestamp((String) BusiUtil.nvl(bsGlTranHistPo.getTranTimestamp(),
                            DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS")));

                    // For a reversal (X), the originals under reversalSeqNo on the run date are
                    // counted first. If none are found, the record goes to the wipe table and is
                    // neither posted nor reported as an error.
                    if (BusiUtil.isEquals(bsGlTranHistPo.getReversal(), "X")) {
                        int oriCount = bsGlTranHistDao.selectReversalNorX(bsGlTranHistPo.getReversalSeqNo(), runDate);
                        if (oriCount == 0) {
                            tranHistWipeService.insertBsGlTranHistWipe(bsGlTranHistPo, "N");
                            continue; //for下一条
                        }
                        // Both the original history and its posted entries are marked X before the
                        // reversal's own entries are generated.
                        bsGlTranHistDao.updateReversalN(bsGlTranHistPo.getReversalSeqNo(), runDate, "X");
                        bsGlPostDao.updateReversalN(bsGlTranHistPo.getReversalSeqNo(), runDate, "X");
                    }
                    // Returns the unit whose lists feed the flat-plate passes, the VAT step and
                    // dbCommit below.
                    GenSalPostUnit genSalPostUnit = genInpPostComponent.genPost(bsGlTranHistPo);

                    // 判断是否需要平台
                    List<GlPost> fpGlPosts = new ArrayList<>();
                    List<GlFlatPlateTran> glFlatPlateTrans = new ArrayList<>();
                    //直接在过账的时候进行平台
                    TwoTuple<List<GlFlatPlateTran>, List<GlPost>> twoTuple = flatPlateInpImpl.doFlatPlate(genSalPostUnit.getBsGlPostList(), true);
                    glFlatPlateTrans.addAll(twoTuple.first);
                    fpGlPosts.addAll(twoTuple.second);

                    //将交易事件产生的分录+生成的会计事件分录再一次通过平台
                    List<GlPost> secondFlatPosts = new ArrayList<>();
                    if (BusiUtil.isNotNull(genSalPostUnit.getBsGlPostList())) {
                        // The second pass runs over the generated entries together with those the
                        // first pass produced.
                        secondFlatPosts.addAll(GlPostToBsGLPostConvert.INSTANCE.from(genSalPostUnit.getBsGlPostList()));
                    }
                    secondFlatPosts.addAll(twoTuple.second);
                    TwoTuple<List<GlFlatPlateTran>, List<GlPost>> twoTupleSecond = flatPlateSecondInpImpl.doFlatPlate(secondFlatPosts, true);
                    glFlatPlateTrans.addAll(twoTupleSecond.first);
                    fpGlPosts.addAll(twoTupleSecond.second);

                    // Converted entries from both passes are appended to the unit's entry list,
                    // which then feeds VAT processing.
                    if (BusiUtil.isNotNull(genSalPostUnit.getBsGlPostList())) {
                        genSalPostUnit.getBsGlPostList().addAll(GlPostToBsGLPostConvert.INSTANCE.to(fpGlPosts));
                    }

                    VatDbEntity vatDbEntity = null;
                    VatDbEntity reversalVatDbEntity = null;
                    log.debug("genSalPostUnit.getBsGlPostList() is{} ", genSalPostUnit.getBsGlPostList());
                    Map vatDb = new HashMap<>();
                    VatDbEntity vatPreDbEntity;
                    // File input (INPFILE) uses only the VAT pre-processing result. Every other
                    // flag, including the INP used by the MQ and REST callers, takes the tax path,
                    // which also returns the VAT and reversal-VAT entities through the vatDb map
                    // under fixed keys.
                    if (BusiUtil.isEquals(dataFlag, "INPFILE")) {
                        log.info("日间文件处理价税分离预处理开始！");
                        vatPreDbEntity = iVatService.preVatService(genSalPostUnit.getBsGlPostList());
                        // A null entry list from pre-processing becomes empty, so no entries are
                        // added but the commit still runs.
                        glPostList.addAll((List<BsGlPost>) BusiUtil.nvl(vatPreDbEntity.getBsGlPostList(), new ArrayList<>()));
                    } else {//非日间走纳税
                        log.info("MQ价税分离预处理开始！");
                        glPostList.addAll(iVatService.noSaveTaxService(genSalPostUnit.getBsGlPostList(), vatDb));
                        vatPreDbEntity = (VatDbEntity)vatDb.get("vatPreDbEntity");
                        vatDbEntity  = (VatDbEntity)vatDb.get("vatDbEntity");
                        reversalVatDbEntity = (VatDbEntity)vatDb.get("reversalVatDbEntity");

                    }


                    if (BusiUtil.isNotNull(genSalPostUnit.getGlErrorTranHistList())) {
                        glErrorTranHistList.addAll(genSalPostUnit.getGlErrorTranHistList());
                    }
                    if (BusiUtil.isNotNull(genSalPostUnit.getBsGlTranHistList())) {
                        bsGlTranHistList.addAll(genSalPostUnit.getBsGlTranHistList());
                    }
                    // This is the single commit point for the record: history, VAT-adjusted
                    // entries, multi-unit, flat-plate and settlement rows go in together. On the
                    // INPFILE path the VAT and reversal-VAT entities stay null.
                    groupInpBsGlPostComponent.dbCommit(bsGlTranHistList, glPostList, genSalPostUnit.getMulBuPostList(), glFlatPlateTrans,vatPreDbEntity,vatDbEntity,reversalVatDbEntity, genSalPostUnit.getGlSystemSettlePostList());

                }
            } catch (Exception e) {
                // Any exception for this record, including one from dbCommit, is contained here,
                // so later records are still processed.
                log.error("mq流水接取异常_{},{},{}", bsGlTranHistPo.getChannelSeqNo(), bsGlTranHistPo.getReference(), e);
                bsGlTranHistPo.setPostFlag("F");
                bsGlTranHistPo.setDataFlag(dataFlag);
                // The error-history row is built from the record after it is marked F with the
                // current dataFlag.
                glErrorTranHistList.add(glErrorCommon.createGlErrorTranHist(bsGlTranHistPo, e));
            }

            // Only the duplicate case reaches here with error logs, because the closed-batch case
            // already wrote its log and continued.
            if (BusiUtil.isNotNull(glErrorLogs)) {
                glErrorLogDao.insertAddBatch(glErrorLogs);
            }
            if (BusiUtil.isNotNull(glErrorTranHistList)) {
                // Error history gets index ids and the batch number, is stored, and is then
                // mirrored into the error log, so each row appears in both tables.
                glIndexCommon.addGlErrorTranHistIndex(glErrorTranHistList);
                glErrorTranHistList.forEach(e -> e.setBatchNo(batchNo));
                glErrorTranHistDao.insertAddBatch(glErrorTranHistList);
                List<GlErrorLog> glErrorLogPosHist = GlErrorTranHistToErrorLogConvert.INSTANCE.to(glErrorTranHistList);
                glErrorLogDao.insertAddBatch(glErrorLogPosHist);
                // Only error history sets the result, and it is never reset, so a single failed
                // record makes the whole call report true.
                isError = true;
            }
        }
        return isError;
    }


}
