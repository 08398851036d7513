/*
 * Moves posted-balance detail rows from merged-away branches to their new branches at end of day.
 * It selects the branch changes for the current run date. For each change, it loads every detail
 * row still under the old branch. It writes a reversal row with the negated amount at the old
 * branch, then re-posts the loaded row under the new branch with the run date and a fresh index
 * id. The net effect is that the old branch's total for those rows drops to zero and the new
 * branch carries the same amounts.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlBranchChange;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail;
import com.dalnovex.accounting.engine.dao.impl.GlBranchChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @description: 机构变更日终处理
 */
@Service("acDealLedgerDetailStepStep")
public class AcDealLedgerDetailStepStep extends AbstractTStep {

    private static String GL_LEDGER_POST_BAL_DETAIL_NULL = "GL_LEDGER_POST_BAL_DETAIL表中无撤并机构数据";
    private static String RED_ERR = "红冲金额不能为负数";
    @Resource
    private GlLedgerPostBalDetailDao glLedgerPostBalDetailDao;
    @Resource
    private GlBranchChangeDao glBranchChangeDao;
    @Resource
    private GlStor glStor;

    /**
     * @param normalStepContext 步骤上下文
     */
    @Override
    public void exe(NormalStepContext normalStepContext) {
        Date runDate = this.glStor.getGlSystem().getRunDate();

        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("runDate", runDate);
        //获取变更的信息
        List<GlBranchChange> glBranchChanges = this.glBranchChangeDao.selectList("selectByAdjustFlag", queryParam);
        //循环变更的信息，红冲后，重新加入新的表格
        glBranchChanges.stream().forEach(glBranchChange -> {
            // A null list is skipped, and an empty list loops zero times, so a change whose old
            // branch has no detail rows writes nothing.
            List<GlLedgerPostBalDetail> glLedgerPostBalDetails = this.glLedgerPostBalDetailDao.selectByBranch(glBranchChange.getOldBranch());
            if (BusiUtil.isNotNull(glLedgerPostBalDetails)) {
                for (GlLedgerPostBalDetail glLedgerPostBalDetail : glLedgerPostBalDetails) {
                    // The reversal must be built before the fields below are changed, because
                    // redCharge copies the branch and the other fields from this same object.
                    redCharge(glLedgerPostBalDetail, runDate);
                    //将修改后的数据，插入进表格
                    glLedgerPostBalDetail.setTranDate(runDate);
                    // A fresh index id keeps the re-posted row from reusing the id of the row it
                    // was loaded from.
                    glLedgerPostBalDetail.setIndexId(GlSequences.getGlPostIndex());
                    // For example, a row of 100 under old branch B1 ends up as -100 under B1 from
                    // the reversal and 100 under new branch B2 from this insert.
                    glLedgerPostBalDetail.setBranch(glBranchChange.getNewBranch());
                    this.glLedgerPostBalDetailDao.insert(glLedgerPostBalDetail);
                }
            }
        });
    }

    /**
     * 插入一条金额取反的红冲记录
     *
     * @param glLedgerPostBalDetail 原明细数据
     * @param runDate               运行日期
     */
    public void redCharge(GlLedgerPostBalDetail glLedgerPostBalDetail, Date runDate) {
        // For example, an amount of 250.00 is written as -250.00, and the reversal keeps the
        // source row's old branch, so the two rows cancel at that branch.
        BigDecimal amount = glLedgerPostBalDetail.getAmount();
        // A new object is filled field by field, so only the fields set here reach the reversal
        // row.
        GlLedgerPostBalDetail gl = new GlLedgerPostBalDetail();
        gl.setTranDate(runDate);
        gl.setSystemId(glLedgerPostBalDetail.getSystemId());
        gl.setAcctInternalKey(glLedgerPostBalDetail.getAcctInternalKey());
        gl.setBranch(glLedgerPostBalDetail.getBranch());
        //币种
        gl.setCcy(glLedgerPostBalDetail.getCcy());
        //业务类型
        gl.setBusiProd(glLedgerPostBalDetail.getBusiProd());
        //金额类型
        gl.setAmtType(glLedgerPostBalDetail.getAmtType());
        //科目
        gl.setGlCode(glLedgerPostBalDetail.getGlCode());
        //设置为负数
        gl.setAmount(amount.negate());
        gl.setStatus(glLedgerPostBalDetail.getStatus());
        //设置基本账户
        gl.setBaseAcctNo(glLedgerPostBalDetail.getBaseAcctNo());
        //账户核算机构
        gl.setAccountingBranch(glLedgerPostBalDetail.getAccountingBranch());
        //交易时间
        gl.setTranTimestamp(glLedgerPostBalDetail.getTranTimestamp());
        //账户状态
        gl.setAccountingStatus(glLedgerPostBalDetail.getAccountingStatus());
        //批量编号
        gl.setTaskRunId(glLedgerPostBalDetail.getTaskRunId());
        gl.setProdType(glLedgerPostBalDetail.getProdType());
        gl.setMarketingProd(glLedgerPostBalDetail.getMarketingProd());

        // The reversal draws its own index id from the same sequence as the re-posted row, so the
        // two inserts never share an id.
        gl.setIndexId(GlSequences.getGlPostIndex());
        this.glLedgerPostBalDetailDao.insert(gl);
    }
}
