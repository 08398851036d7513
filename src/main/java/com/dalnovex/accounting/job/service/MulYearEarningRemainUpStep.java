/*
 * Posts multi-year earnings transfer entries for each GlTransferType registered under this class's
 * simple name, once the run date has reached that type's next transfer date. All types handled in
 * one run share a single reference number and channel sequence number built from the run date, and
 * each type gets its own parameter map for GlTransferService. genYearEarningsGlPost takes one
 * posting and adds two postings of the same amount to a list: a reversal on the original subject,
 * and an entry in the original direction on the standard-account subject resolved for a given key.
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

@Service("mulYearEarningRemainUpStep")
public class MulYearEarningRemainUpStep extends AbstractTStep {
    private static final Logger log=LoggerFactory.getLogger(MulYearEarningRemainUpStep.class);// 日志打印
    @Resource
    private GlStor glStor;
	@Resource
	private IGlStandardAcctService iGlStandardAcctService;
    @Resource
    private BranchService branchService;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Resource
    private GlTransferDefDao glTransferDefDao;
	@Resource
	GlTransferService glTransferService;





    /**
     * 任务处理
     *
     * @param batchContext
     * @Description : 任务处理
     */
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem=glStor.getGlSystem();
        //检查当前日期是否为结转日
        Date runDate=glSystem.getRunDate();
        // The run date is appended in Date.toString form, so the channel sequence number is the
        // same for every type posted in this run.
        String channelSeqNo = "MULYEAREARNINGREMAIN" + runDate;
        // A single reference number is drawn for the whole run and reused for every qualifying
        // transfer type.
        String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));

        //遍历key，当前日期不小于结转日期执行
        List<GlTransferType> glTransferTypeList=glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());

        for(GlTransferType glTransferType : glTransferTypeList) {
            // A run date earlier than nextTransferDate skips the type, and an equal or later date
            // posts it. A null nextTransferDate would make Date.compareTo throw a
            // NullPointerException.
            if(runDate.compareTo(glTransferType.getNextTransferDate())<0){
                continue;
            }

            // A new map is built for each type so that one type's narrative cannot leak into
            // another type's entry.
            Map<String,Object> otherParam = new HashMap<>();
            otherParam.put("reference",referenceNo);
            otherParam.put("narrative",glTransferType.getTransferDesc());
            otherParam.put("channelSeqNo",channelSeqNo);
            otherParam.put("dealDate",runDate);
            glTransferService.glTransferEntryMul(glTransferType, glSystem, otherParam);
        }

    }



    /**
     * 冲销本年利润,利润待分配
     *
     * @param glPost
     * @param finalList
     * @param periodNo
     * @param yearEarnings
     */
    private void genYearEarningsGlPost(GlPost glPost, List<GlPost> finalList, String periodNo, String yearEarnings) {
        //当前账务的反方向
        GlPost revalGlPost = new GlPost();
        // The first posting copies the original's subject, seqNo, amount and attributes but flips
        // the direction, which reverses the original balance.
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
        //反方向
        String crDrInd = BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? "C" : "D";
        revalGlPost.setAmount(glPost.getAmount());
        //借降贷增，贷降借增
        revalGlPost.setCrDrInd(crDrInd);
        revalGlPost.setReversal(glPost.getReversal());
        revalGlPost.setPeriodNo(periodNo);
        // The company is resolved through branchService for each posting built, so this method
        // makes two branch lookups per call.
        revalGlPost.setCompany(branchService.query(revalGlPost.getBranch()).getCompany());
        revalGlPost.setSystemId(glPost.getSystemId());
        revalGlPost.setReference(glPost.getReference());
        revalGlPost.setNarrative("年终损益结转-冲销本年利润");
        revalGlPost.setGroupClient(glPost.getGroupClient());
        finalList.add(revalGlPost);

        //账务
        GlPost yearGlPost = new GlPost();
        // The second posting keeps the original direction and amount. For example, D 500 stays D
        // 500, but it goes to the subject that yearEarnings resolves to, which balances the
        // reversal across the two subjects.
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
        //获取标准会计
        TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(yearEarnings);
        yearGlPost.setGlCode(subjectCodAndSeqNo.first);
        // A blank seqNo from the standard-account lookup falls back to the original posting's
        // seqNo, while the GL code is always taken from the lookup.
        yearGlPost.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? glPost.getSeqNo() : subjectCodAndSeqNo.second);
        finalList.add(yearGlPost);
    }
}
