/*
 * Recomputes debit and credit actual balances of multi-dimension summary rows for the GL subjects
 * in a chunk. beforeSegment stores a map from each GL code to its list of codes in the step
 * context. writeChunk loads the summary rows of the segment's branch for the chunk's subject
 * codes. For each row whose code has an entry, it adds the totals from two DAO queries over that
 * list and collects the row. Changed rows are written with one batch update per chunk, segments
 * come from the parent's fixed shared list, and each segment is its own single sub-segment.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlAcctSum;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctSumDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @功能描述 多核算维度余额表（账户明细科目）账户余额更新
 */
@Service("updMulGlAcctSumDrCrBalStep")
public class UpdMulGlAcctSumDrCrBalStep extends BaseSegmentStep<GlSubject, GlSubject> {

    private static Logger logger = LoggerFactory.getLogger(UpdMulGlAcctSumDrCrBalStep.class);
    @Resource
    private GlStor glStor;
    @Resource
    private FmRptCommon fmRptCommon;
    @Resource
    private GlAcctSumDao glAcctSumDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private MulGlAcctSumDao mulGlAcctSumDao;
    @Resource
    private MulGlAcctDao mulGlAcctDao;

    private static final String GL_SYSTEM = "GL_SYSTEM";

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // Segments come from the parent's fixed list for shared data rather than from the default
        // split.
        return super.getFixSegmentListForShared(partitionContext, dataLocation);
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // The step's own segment is its only sub-segment; with no segment an empty list is
        // returned.
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        // writeChunk reads this map back under the same key string, so both must match. Codes with
        // no entry are skipped there.
        Map<String, List<String>> controlSubjectMap = fmRptCommon.getControlSubjectMap(acSubjectMap);
        stepContext.setParam("controlSubjectMap", controlSubjectMap);
    }

    public void writeChunk(StepContext stepContext, List<GlSubject> glSubjectList) {
        // The data location's node id serves as the branch filter for the summary query.
        String branch = stepContext.getDataLocation().getNodeId();
        if (BusiUtil.isNotNull(glSubjectList)) {
            logger.info("updMulGlAcctSumDrCrBalStep begin..the subjectList size is {}", glSubjectList.size());
            Map<String, List<String>> controlSubjectMap = (Map<String, List<String>>) stepContext
                    .getParam("controlSubjectMap");
            List<MulGlAcctSum> upMulGlAcctSums = new ArrayList<>();
            // The chunk's subject codes select which summary rows are loaded.
            List<String> glCodes = glSubjectList.stream().map(GlSubject::getSubjectCode).collect(Collectors.toList());
            List<MulGlAcctSum> mulGlAcctSums = mulGlAcctSumDao.getMulGlAcctSumWithBranchAndCodes(branch, glCodes);
            if (BusiUtil.isNotNull(mulGlAcctSums)) {
                for (MulGlAcctSum mulGlAcctSum : mulGlAcctSums) {

                    List<String> glCodeList = controlSubjectMap.get(mulGlAcctSum.getGlCode());
                    if (BusiUtil.isNotNull(glCodeList)) {

                        // Totals for the code list come from the account DAO and the summary DAO
                        // for the same branch, business unit, GL code, profit center, company,
                        // group client and sequence number.
                        MulGlAcct mulGlAcct = mulGlAcctDao.mulDrCrByGlCodes(
                                mulGlAcctSum.getBranch(),
                                mulGlAcctSum.getBusinessUnit(),
                                mulGlAcctSum.getGlCode(),
                                mulGlAcctSum.getProfitCenter(),
                                mulGlAcctSum.getCompany(),
                                mulGlAcctSum.getGroupClient(),
                                mulGlAcctSum.getSeqNo(),
                                glCodeList);
                        MulGlAcctSum mulAcctSum = mulGlAcctSumDao.mulSumDrCrByGlCodes(
                                mulGlAcctSum.getBranch(),
                                mulGlAcctSum.getBusinessUnit(),
                                mulGlAcctSum.getGlCode(),
                                mulGlAcctSum.getProfitCenter(),
                                mulGlAcctSum.getCompany(),
                                mulGlAcctSum.getGroupClient(),
                                mulGlAcctSum.getSeqNo(),
                                glCodeList);

                        // Null totals count as zero. For example, account credit 300 and summary
                        // credit 120 set the row's credit actual balance to 420.
                        BigDecimal crBal = BusiUtil.nvl(mulGlAcct.getCrActualBal(), BigDecimal.ZERO);
                        BigDecimal drBal = BusiUtil.nvl(mulGlAcct.getDrActualBal(), BigDecimal.ZERO);
                        BigDecimal crBalSum = BusiUtil.nvl(mulAcctSum.getCrActualBal(), BigDecimal.ZERO);
                        BigDecimal drBalSum = BusiUtil.nvl(mulAcctSum.getDrActualBal(), BigDecimal.ZERO);

                        mulGlAcctSum.setDrActualBal(drBal.add(drBalSum));
                        mulGlAcctSum.setCrActualBal(crBal.add(crBalSum));
                        // The loaded row is changed in place and queued; only the two actual
                        // balances are set here.
                        upMulGlAcctSums.add(mulGlAcctSum);
                    }
                }
            } else {
                logger.info("Eligible data is empty whitch subjectCode is {} in GL_ACCT_SUM", glCodes);
            }
            // The batch update runs only when at least one row was changed.
            if (BusiUtil.isNotNull(upMulGlAcctSums)) {

                mulGlAcctSumDao.updateAddBatch(upMulGlAcctSums);
            }
        } else {
            // A null or empty chunk only logs and returns, without touching the database.
            logger.error("updMulGlAcctSumDrCrBalStep begin..but subjectList is empty..");
        }

    }
}
