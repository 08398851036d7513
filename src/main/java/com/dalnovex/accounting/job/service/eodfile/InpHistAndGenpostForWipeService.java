/*
 * Processes reversal records in two calls that must run in order. beforeSegment puts the run date
 * into the step context, and doHandleWipe reads it back for every lookup and update. Each reversal
 * record is converted to a transaction history entry and matched against original entries by its
 * reversal sequence number on that date. When a match exists, the entry is posted through the
 * history service, and each record's trade number is grouped by branch into a failed list or a
 * completed list. The lists are finally written back as wipe status F or Y, with one update per
 * branch.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.BsGlTranHistToBsGlTranHistWipeConvert;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHistWipe;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.api.GetTranHistService;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistWipeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 冲正流水处理
 *
 */
@Service
public class InpHistAndGenpostForWipeService {

    private static final Logger log = LoggerFactory.getLogger(InpHistAndGenpostForWipeService.class);


    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private BsGlTranHistWipeDao bsGlTranHistWipeDao;
    @Resource
    private GetTranHistService getTranHistService;
    @Resource
    private GlSystemDao glSystemDao;

    /**
     * Context key shared by beforeSegment, which writes it, and doHandleWipe, which reads it.
     */
    private static final String RUN_DATE = "runDate";


    /**
     * 取系统运行日期并放入上下文
     */
    public void beforeSegment(StepContext stepContext) {
        log.info("InpHistAndGenpostForWipeStep.......beforeSegment start");
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        // A GlSystem already placed in the context is reused, and the DAO is queried only when
        // none is present.
        if (BusiUtil.isNull(glSystem)) {
            glSystem = glSystemDao.getDate();
        }
        // Stores the current run date, not the last run date, so reversals are matched and updated
        // for today's processing date.
        stepContext.setParam(RUN_DATE, glSystem.getRunDate());
        log.info("InpHistAndGenpostForWipeStep.......beforeSegment end");
    }


    /**
     * 处理冲正流水，并按机构更新冲正状态
     */
    public void doHandleWipe(StepContext stepContext, List<BsGlTranHistWipe> glTranHistWipeList) {
        Map<String, List<String>> failWipeChannelSeqNoMap = new HashMap<>();
        Map<String, List<String>> compWipeChannelSeqNoMap = new HashMap<>();
        // Filled only by beforeSegment, which must run first on the same context.
        Date runDate = (Date) stepContext.getParam(RUN_DATE);
        for (BsGlTranHistWipe bsGlTranHistWipe : glTranHistWipeList) {
            // The reversal record is converted to a history entry so it can go through the same
            // lookup and posting as an ordinary entry.
            BsGlTranHist bsGlTranHist = BsGlTranHistToBsGlTranHistWipeConvert.INSTANCE.from(bsGlTranHistWipe);

            //根据冲正流水号匹配原流水
            int oriCount = bsGlTranHistDao.selectReversalNorX(bsGlTranHist.getReversalSeqNo(), runDate);
            // When no original entry matches the reversal sequence number on runDate, the record
            // is set aside as failed and nothing is posted for it.
            if (oriCount == 0) {
                addBatchWipeChannelSeqNoMap(failWipeChannelSeqNoMap, bsGlTranHistWipe);
                continue;
            }
            // The history service posts the entry under source type INP, and a non-empty result
            // means posting produced errors.
            List<GlErrorTranHist> glErrorTranHists = getTranHistService.tranHistDeal(bsGlTranHist, "INP", "");
            if (BusiUtil.isNotNull(glErrorTranHists)) {
                // The complete flag becomes F on posting errors and Y otherwise, through the
                // service chosen by the entry's own system id.
                SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef(bsGlTranHist.getSystemId());
                systemCommentService.updateByCompleteFlag(bsGlTranHist, "F");
            } else {
                SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef(bsGlTranHist.getSystemId());
                systemCommentService.updateByCompleteFlag(bsGlTranHist, "Y");
            }
            // Every matched record counts as completed, with or without posting errors; posting
            // errors show only in the complete flag set just above.
            addBatchWipeChannelSeqNoMap(compWipeChannelSeqNoMap, bsGlTranHistWipe);


        }
        // Failed and completed groups are written back as wipe status F and Y after the loop, so
        // each branch costs one update per status rather than one per record.
        updateWipeStatus(failWipeChannelSeqNoMap, runDate, "F");
        updateWipeStatus(compWipeChannelSeqNoMap, runDate, "Y");
    }

    /**
     * Serves both the failed map and the completed map; each entry becomes one DAO call with its
     * branch and that branch's trade numbers, and an empty map leads to no calls.
     */
    private void updateWipeStatus(Map<String, List<String>> failWipeChannelSeqNoMap, Date runDate, String wipeStatus) {
        if (BusiUtil.isNotNull(failWipeChannelSeqNoMap)) {
            for (Map.Entry<String, List<String>> revEntry : failWipeChannelSeqNoMap.entrySet()) {
                bsGlTranHistWipeDao.updateWipeStatus(revEntry.getValue(), runDate, wipeStatus, revEntry.getKey());
            }
        }
    }

    /**
     * Groups trade numbers by branch. For example, the records (B1,T1), (B1,T2) and (B2,T3) give
     * B1 with [T1,T2] and B2 with [T3]. Repeated trade numbers are kept, and a null branch becomes
     * its own key.
     */
    private void addBatchWipeChannelSeqNoMap(Map<String, List<String>> revReferenceMap, BsGlTranHistWipe bsGlTranHistWipe) {
        String branch = bsGlTranHistWipe.getBranch();
        List<String> references = revReferenceMap.get(bsGlTranHistWipe.getBranch());
        if (references == null) {
            references = new LinkedList<>();
            revReferenceMap.put(branch, references);
        }
        references.add(bsGlTranHistWipe.getTradeNo());

    }
}
