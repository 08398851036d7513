/*
 * Recomputes the debit and credit actual balances of GL_ACCT_SUM rows for the subjects in each
 * chunk from the balances of the subject codes mapped to them. Segments come from the base class's
 * fixed split for shared data, and each segment is its own only sub-segment. beforeSegment builds
 * a map from subject code to code list with getControlSubjectMap and stores it as a step param
 * before the base setup runs. writeChunk reads that map, sums matching GL_ACCT and GL_ACCT_SUM
 * balances for each row, and writes the changed rows back in one batch update.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctSum;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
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

@Service("updGlAcctSumDrCrBalStep")
public class UpdGlAcctSumDrCrBalStep extends BaseSegmentStep<GlSubject, GlSubject> {

    private static Logger logger = LoggerFactory.getLogger(UpdGlAcctSumDrCrBalStep.class);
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
    private static final String GL_SYSTEM = "GL_SYSTEM";

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        return super.getFixSegmentListForShared(partitionContext, dataLocation);
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<Segment>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        // Built once per segment from the full subject map and stored under "controlSubjectMap",
        // the same key writeChunk reads.
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        //上级科目map处理
        Map<String, List<String>> controlSubjectMap = fmRptCommon.getControlSubjectMap(acSubjectMap);
        stepContext.setParam("controlSubjectMap", controlSubjectMap);
        super.beforeSegment(stepContext);
    }

    public void writeChunk(StepContext stepContext, List<GlSubject> glSubjectList) {
        String branch = stepContext.getDataLocation().getNodeId();
        // The node id is the branch whose GL_ACCT_SUM rows are read; an empty chunk only logs an
        // error and writes nothing.
        if (BusiUtil.isNotNull(glSubjectList)) {
            logger.info("updGlAcctSumDrCrBalStep begin..the subjectList size is {}", glSubjectList.size());
            Map<String, List<String>> controlSubjectMap = (Map<String, List<String>>)stepContext.getParam("controlSubjectMap");
            List<GlAcctSum> upGlAcctSums = new ArrayList<>();
            // Only the chunk's subject codes select rows, so each chunk touches just its own
            // subjects within this branch.
            List<String> glCodes = glSubjectList.stream().map(GlSubject::getSubjectCode).collect(Collectors.toList());
            List<GlAcctSum> glAcctSums = glAcctSumDao.getGlAcctSumWithBranchAndCodes(branch, glCodes);
            if (BusiUtil.isNotNull(glAcctSums)) {
                for (GlAcctSum glAcctSum : glAcctSums) {
                    List<String> glCodeList = controlSubjectMap.get(glAcctSum.getGlCode());
                    // A row whose code has no entry, or an empty list, is skipped and left out of
                    // the update.
                    if (BusiUtil.isNotNull(glCodeList)) {
                        //普通账户金额
                        GlAcct glAcct = glAcctDao.sumDrCrByGlCodes(glAcctSum.getBranch(), glAcctSum.getCcy(),
                                glAcctSum.getClientNo(), glAcctSum.getProfitCenter(), glAcctSum.getSeqNo(),
                                glAcctSum.getGroupClient(), glAcctSum.getSystemId(), glAcctSum.getCompany(), glCodeList);
                        //账户汇总金额
                        GlAcctSum acctSum = glAcctSumDao.sumDrCrByGlCodes(glAcctSum.getBranch(), glAcctSum.getCcy(),
                                glAcctSum.getClientNo(), glAcctSum.getProfitCenter(), glAcctSum.getSeqNo(),
                                glAcctSum.getGroupClient(), glAcctSum.getSystemId(), glAcctSum.getCompany(), glCodeList);
                        // Both sums match the row on branch, currency, client, profit center, seq
                        // no, group client, system id and company, taken over the row's code list;
                        // a null total counts as zero.
                        BigDecimal crBal = BusiUtil.nvl(glAcct.getCrActualBal(), BigDecimal.ZERO);
                        BigDecimal drBal = BusiUtil.nvl(glAcct.getDrActualBal(), BigDecimal.ZERO);
                        BigDecimal crBalSum = BusiUtil.nvl(acctSum.getCrActualBal(), BigDecimal.ZERO);
                        // The new balance replaces the stored one instead of adding to it: GL_ACCT
                        // debit 100 and credit null plus GL_ACCT_SUM debit 50 and credit 20 give
                        // debit 150 and credit 20.
                        BigDecimal drBalSum = BusiUtil.nvl(acctSum.getDrActualBal(), BigDecimal.ZERO);
                        //赋值到返回对象
                        glAcctSum.setDrActualBal(drBal.add(drBalSum));
                        glAcctSum.setCrActualBal(crBal.add(crBalSum));
                        //加入更新list
                        upGlAcctSums.add(glAcctSum);
                    }
                }
            } else {
                logger.info("Eligible data is empty whitch subjectCode is {} in GL_ACCT_SUM", glCodes);
            }
            //进行更新
            if (BusiUtil.isNotNull(upGlAcctSums)) {
                // Changed rows are written in one batch per chunk; if no row matched, no update is
                // issued.
                glAcctSumDao.updateAddBatch(upGlAcctSums);
            }
        } else {
            logger.error("updGlAcctSumDrCrBalStep begin..but subjectList is empty..");
        }
    }
}
