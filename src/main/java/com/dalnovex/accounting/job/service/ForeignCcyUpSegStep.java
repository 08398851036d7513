/*
 * Posts a per-branch transfer as a segmented batch step, driven by the transfer type registered
 * under this class's simple name. getSegmentList hands out segments only when that type exists and
 * its next transfer date has been reached. writeChunk then builds entries for each branch from the
 * type's definitions and batch-inserts the collected posts and logs. afterStep computes the type's
 * next transfer date and stores it. Each of the three calls re-reads the system date row and looks
 * up the transfer type itself, so they share only database state.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferDef;
import com.dalnovex.accounting.dbmodel.GlTransferLog;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.transfer.repository.GlTransferRepository;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("foreignCcyUpSegStep")
public class ForeignCcyUpSegStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(ForeignCcyUpSegStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Resource
    private GlTransferDefDao glTransferDefDao;
    @Resource
    private GlTransferRepository glTransferRepository;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlTransferLogDao glTransfefLogDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        // The fetched GlSystem is changed in memory below, so the derived date travels with it
        // into every entry built for this chunk.
        GlSystem glSystem = glSystemDao.getDate();
        // 也就是上个工作日日切完成形成的;
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        // Replaces the run date with the date DateUtils.getLastDay derives from the next run date,
        // so dealDate and the GlSystem given to glTransferEntrySec both carry that derived date.
        glSystem.setRunDate(lastNextRunDate);
        Date runDate = glSystem.getRunDate();
        String runDateStr = BusiUtil.convertDate2Str(runDate);
        GlTransferType glTransferType = getGlTransferType();
        for (GlFmBranch glFmBranch : item) {
            // Every branch in the chunk gets the same reference, "FC TRANSFER" followed by the
            // formatted derived date.
            String reference = "FC TRANSFER" + runDateStr;
            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference",reference);
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd","blue");
            otherParam.put("dealDate",glSystem.getRunDate());
            // The definitions are fetched again for each branch, always by the same type sequence
            // number.
            List<GlTransferDef> glTransferDefList = glTransferDefDao.getAllDefByType(glTransferType.getSeqNo());
            // An empty definition list returns from the whole chunk, so none of the remaining
            // branches are processed.
            if (BusiUtil.isNull(glTransferDefList)) {
                return;
            }

            List<GlPost> glPostList = new ArrayList<>();
            List<GlTransferLog> logList = new ArrayList<>();
            String outBranch = glFmBranch.getBranch();
            for (GlTransferDef def : glTransferDefList) {
                // A definition applies when its out branch is the literal BRANCH, which matches
                // any branch, or equals this branch's code; for example, a definition with out
                // branch 001 is used only for branch 001.
                if (BusiUtil.isNotEquals(def.getOutBranch(), "BRANCH")
                        && BusiUtil.isNotEquals(def.getOutBranch(), glFmBranch.getBranch())) {
                    continue;
                }

                String inBranch;
                // Resolves the in-branch keyword to a field of the branch record; keywords are
                // matched exactly as written, including CCY_CTRL_BRACH, and any other value yields
                // null.
                switch (def.getInBranch()) {
                    case "BRANCH": {
                        inBranch = outBranch;
                        break;
                    }
                    case "TAXRPTBRANCH": {
                        inBranch = glFmBranch.getTaxRptBranch();
                        break;
                    }
                    case "FOREIGN_EARNINGS_BRANCH": {
                        inBranch = glFmBranch.getForeignEarningsBranch();
                        break;
                    }
                    case "BASE_EARNINGS_BRANCH": {
                        inBranch = glFmBranch.getBaseEarningsBranch();
                        break;
                    }
                    case "CCY_CTRL_BRACH": {
                        inBranch = glFmBranch.getCcyCtrlBranch();
                        break;
                    }
                    case "FT_FOREIGN_EARNINGS_BRANCH": {
                        inBranch = glFmBranch.getFtForeignEarningsBranch();
                        break;
                    }
                    case "FT_BASE_EARNINGS_BRANCH": {
                        inBranch = glFmBranch.getFtBaseEarningsBranch();
                        break;
                    }
                    default: {
                        inBranch = null;
                        break;
                    }
                }

                // Skips definitions whose keyword is unknown or whose target field is empty for
                // this branch.
                if (BusiUtil.isNull(inBranch)) {
                    continue;
                }

                // Uses a fresh GlTransferDef for each branch, so the shared definitions keep their
                // keywords while the copy carries real branch codes.
                GlTransferDef inParam = new GlTransferDef();
                inParam.setSeqNo(def.getSeqNo());
                inParam.setOutBranch(outBranch);
                inParam.setOutSubjectCode(def.getOutSubjectCode());
                if (BusiUtil.isNotNull(inBranch)) {
                    inParam.setInBranch(inBranch);
                }
                inParam.setInSubjectCode(def.getInSubjectCode());
                inParam.setTransferProp(def.getTransferProp());
                inParam.setTransferWay(def.getTransferWay());
                // Receives the same two lists that are batch-inserted below, once every definition
                // for this branch has been handled.
                glTransferRepository.glTransferEntrySec(glTransferType, inParam, glSystem, otherParam, glPostList, logList);
            }
            if (BusiUtil.isNotNull(glPostList)) {
                // Posts get their index fields from addGlPostIndex before the insert.
                glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPostList));
            }
            if (BusiUtil.isNotNull(logList)) {
                glTransfefLogDao.insertAddBatch(logList);
            }

        }
    }

    /**
     * Looks up transfer types by this class's simple name and returns the first one, or null when
     * none is registered.
     */
    public GlTransferType getGlTransferType() {
        List<GlTransferType> glTransferTypeList = glTransferTypeDao
                .getTransferTypeList(this.getClass().getSimpleName());
        if (BusiUtil.isNull(glTransferTypeList)) {
            return null;
        }
        return glTransferTypeList.get(0);
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {

        GlSystem glSystem = glSystemDao.getDate();
        // 也就是上个工作日日切完成形成的;
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);

        GlTransferType getglTransferType = getGlTransferType();

        // Segments are produced only when the derived date is on or after the type's next transfer
        // date; for example, a derived date one day before the next transfer date yields an empty
        // list, so writeChunk gets no work.
        if (!BusiUtil.isNull(getglTransferType) && lastNextRunDate.compareTo(getglTransferType.getNextTransferDate()) >= 0) {
            //处理外币资金汇总
            return super.getSegmentList(partitionContext, dataLocation);
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    @Override
    public void afterStep(PostPositionContext postPositionContext) {
        GlSystem glSystem = glSystemDao.getDate();
        GlTransferType glTransferType = getGlTransferType();
        if (BusiUtil.isNull(glTransferType)) {
            return;
        }
        // A missing transfer day counts as 0, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        int transferDay = Integer.valueOf((String) BusiUtil.nvl(glTransferType.getTransferDay(), "0"));
        Date nextTransferDate = null;
        // Uses the stored run date re-read from the database, not the date derived in writeChunk.
        nextTransferDate = glStor.calcNextDate(glSystem.getRunDate(),
                glTransferType.getTransferFreq(), transferDay);
        // Stores the computed next transfer date and the stored run date against the type's
        // sequence number.
        glTransferTypeDao.updateTransferDate(glTransferType.getSeqNo(), nextTransferDate, glSystem.getRunDate());
    }
}
