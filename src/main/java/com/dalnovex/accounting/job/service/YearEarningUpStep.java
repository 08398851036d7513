/*
 * Posts the year-end transfer for each transfer type configured under this class's simple name
 * whose next transfer date has been reached on the run date. The run date comes from the shared
 * GlSystem in glStor. Unlike the remain step, a new reference number is generated for each due
 * type, no channel sequence number is passed, and the transaction types are YSDR/YSCR.
 * genYearEarningsGlPost builds a reversing post and a carry-forward post from one source GL post
 * and appends both to the caller's list.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlTransferDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("yearEarningUpStep")
public class YearEarningUpStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(YearEarningUpStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private IGlStandardAcctService iGlStandardAcctService;

    @Resource
    private BranchService branchService;

    @Resource
    private GlTransferTypeDao glTransferTypeDao;

    @Resource
    private GlTransferDefDao           glTransferDefDao;
    @Resource
    GlTransferService          glTransferService;


    @Override
    public void exe(NormalStepContext batchContext) {

        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();

        // 拉取该job下的交易类型列表
        List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());

        // An empty type list means nothing is posted. A next transfer date equal to runDate counts
        // as due.
        for (GlTransferType glTransferType : glTransferTypeList)
        {

            // A type whose next transfer date is after runDate is skipped. Later types in the
            // list are still checked.
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }
            // 生成参考号
            String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));

            // The reference number is generated inside the loop, so each due type gets its own
            // reference. The parameter map is also rebuilt for each type, so no value carries over
            // between calls.
            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", referenceNo);
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd", "blue");
            otherParam.put("dealDate", runDate);
            otherParam.put("tranTypeDr", "YSDR");
            otherParam.put("tranTypeCr", "YSCR");

            // The same glSystem instance is passed for every type, so all types in one run are
            // posted against one run date.
            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
        }
    }

    /**
     * 生成冲销本年利润分录和结转未分配利润分录，加入finalList
     */
    private void genYearEarningsGlPost(GlPost glPost, List<GlPost> finalList, String periodNo, String yearEarnings) {
        // The first post copies the source post's GL code, sequence number, amount, dates and
        // keys, with the opposite debit/credit indicator, so it offsets the source balance.
        GlPost revalGlPost = new GlPost();
        revalGlPost.setCcy(glPost.getCcy());
        revalGlPost.setBranch(glPost.getBranch());
        revalGlPost.setClientNo(glPost.getClientNo());
        revalGlPost.setGlCode(glPost.getGlCode());
        revalGlPost.setSeqNo(glPost.getSeqNo());
        revalGlPost.setProfitCenter(glPost.getProfitCenter());
        revalGlPost.setSourceModule(glPost.getSourceModule());
        revalGlPost.setSourceType(glPost.getSourceType());
        revalGlPost.setPostDate(glPost.getPostDate());
        revalGlPost.setValueDate(glPost.getValueDate());
        revalGlPost.setStatus(glPost.getStatus());
        // Only an exact "D" becomes "C". Every other value, including null, becomes "D".
        String crDrInd = BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? "C" : "D";
        revalGlPost.setAmount(glPost.getAmount());
        revalGlPost.setCrDrInd(crDrInd);
        revalGlPost.setReversal(glPost.getReversal());
        revalGlPost.setPeriodNo(periodNo);
        // The company comes from branchService for the source branch rather than from the source
        // post.
        revalGlPost.setCompany(branchService.query(revalGlPost.getBranch()).getCompany());
        revalGlPost.setSystemId(glPost.getSystemId());
        revalGlPost.setReference(glPost.getReference());
        revalGlPost.setNarrative("年终损益结转-冲销本年利润");
        revalGlPost.setGroupClient(glPost.getGroupClient());

        // The list receives the reversing post first and the carry-forward post second.
        finalList.add(revalGlPost);

        // 结转未分配利润，借贷方向与原分录相同
        GlPost yearGlPost = new GlPost();
        // The second post repeats the first post's copying, except that it keeps the source
        // direction and takes its account from yearEarnings.
        yearGlPost.setCcy(glPost.getCcy());
        yearGlPost.setBranch(glPost.getBranch());
        yearGlPost.setClientNo(glPost.getClientNo());
        yearGlPost.setProfitCenter(glPost.getProfitCenter());
        yearGlPost.setSourceModule(glPost.getSourceModule());
        yearGlPost.setSourceType(glPost.getSourceType());
        yearGlPost.setPostDate(glPost.getPostDate());
        yearGlPost.setValueDate(glPost.getValueDate());
        yearGlPost.setStatus(glPost.getStatus());
        yearGlPost.setCrDrInd(glPost.getCrDrInd());
        yearGlPost.setAmount(glPost.getAmount());
        yearGlPost.setReversal(glPost.getReversal());
        yearGlPost.setPeriodNo(periodNo);
        yearGlPost.setCompany(branchService.query(yearGlPost.getBranch()).getCompany());
        yearGlPost.setSystemId(glPost.getSystemId());
        yearGlPost.setReference(glPost.getReference());
        yearGlPost.setNarrative("年终损益结转-结转未分配利润");
        yearGlPost.setGroupClient(glPost.getGroupClient());

        // The lookup returns the GL code as first and an optional sequence number as second.
        TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(yearEarnings);
        yearGlPost.setGlCode(subjectCodAndSeqNo.first);
        // A blank looked-up sequence number falls back to the source post's seqNo.
        yearGlPost.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? glPost.getSeqNo() : subjectCodAndSeqNo.second);

        finalList.add(yearGlPost);
    }

}
