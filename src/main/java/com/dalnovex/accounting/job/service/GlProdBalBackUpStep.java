/*
 * Makes the end-of-day backup of each branch's product ledger balances (GlProdBal) into
 * GlProdBalHist. For every branch in the chunk it loads the current balances and indexes the
 * previous backup, dated the day before runDate, by a composite key. It copies that backup's
 * actual, debit and credit balances into each new row as its last values. It then reads the credit
 * and debit turnover from GlProdGroupHist for runDate through the day before nextRunDate, stamps
 * the rows with that end date and inserts them in one batch per branch.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlProdBalToGlProdBalHistConvert;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlProdBalHist;
import com.dalnovex.accounting.dbmodel.GlProdGroupHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 标准产品分户账日终备份
 */
@Service("glProdBalBackUpStep")
public class GlProdBalBackUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    /* -----------------------------------dao-----------------------------*/
    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlProdBalHistDao glProdBalHistDao;
    @Resource
    private GlProdGroupHistDao glProdGroupHistDao;

    @Override
    public void writeChunk(StepContext batchContext, List<GlFmBranch> branchList) {
        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        // Backup date the previous run is expected to have written: if that run's nextRunDate
        // equals today's runDate of the 10th, it stamped its rows with the 9th, which is exactly
        // this value.
        Date lastRunDate = DateUtils.getLastDay(runDate);
        Date nextRunDate = glSystem.getNextRunDate();
        // Day before the next run: with runDate on the 10th and nextRunDate on the 13th it is the
        // 12th, so the turnover window is the 10th to the 12th and the new backup is stamped with
        // the 12th.
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        for (GlFmBranch glFmBranch : branchList) {
            List<GlProdBalHist> backUpGlProdBalList = new ArrayList<>();
            GlProdBal queryProdBal = new GlProdBal();
            queryProdBal.setBranch(glFmBranch.getBranch());
            List<GlProdBal> glProdBalList = glProdBalDao.selectList(queryProdBal);
            // A branch with no balances gets no history rows and no insert.
            if (BusiUtil.isNull(glProdBalList)) {
                continue;
            }
            GlProdBalHist queryProdBalHist = new GlProdBalHist();
            queryProdBalHist.setBranch(glFmBranch.getBranch());
            queryProdBalHist.setBackupDate(lastRunDate);
            List<GlProdBalHist> glProdBalHistList = glProdBalHistDao.selectList(queryProdBalHist);
            // Maps.uniqueIndex throws IllegalArgumentException if two previous backup rows of this
            // branch produce the same key, so the key fields must be unique per branch and backup
            // date.
            Map<String, GlProdBalHist> glProdBalHistMap = Maps.uniqueIndex(
                    glProdBalHistList, hist -> getKey(hist)
            );
            for (GlProdBal glProdBal : glProdBalList) {
                GlProdBalHist glProdBalHist = (GlProdBalHist) GlProdBalToGlProdBalHistConvert.INSTANCE.to(glProdBal);
                BigDecimal lastActualBal = BigDecimal.ZERO;
                BigDecimal lastDrActualBal = BigDecimal.ZERO;
                BigDecimal lastCrActualBal = BigDecimal.ZERO;
                // With no matching previous row, for example an account opened since the last
                // backup, the last balances stay zero.
                GlProdBalHist prodBalHist = glProdBalHistMap.get(getKey(glProdBal));
                if (BusiUtil.isNotNull(prodBalHist)) {
                    lastActualBal = prodBalHist.getActualBal();
                    lastDrActualBal = prodBalHist.getDrActualBal();
                    lastCrActualBal = prodBalHist.getCrActualBal();
                }
                glProdBalHist.setLastActualBal(lastActualBal);
                glProdBalHist.setLastDrActualBal(lastDrActualBal);
                glProdBalHist.setLastCrActualBal(lastCrActualBal);
                /*--查询该科在此次批量前进行过的借贷汇总金额------*/
                Map<String, Object> queryParam = new HashMap<>();
                queryParam.put("branch", glProdBal.getBranch());
                queryParam.put("glCode", glProdBal.getGlCode());
                queryParam.put("ccy", glProdBal.getCcy());
                queryParam.put("busiProd", glProdBal.getBusiProd());
                queryParam.put("systemId", glProdBal.getSystemId());
                queryParam.put("marketingProd", glProdBal.getMarketingProd());
                queryParam.put("prodType", glProdBal.getProdType());
                queryParam.put("profitCenter", glProdBal.getProfitCenter());
                queryParam.put("seqNo", glProdBal.getSeqNo());
                queryParam.put("company", glProdBal.getCompany());
                queryParam.put("startDate", runDate);
                queryParam.put("endDate", lastNextRunDate);
                // queryCrDrAmt names the mapped statement that sums turnover over the date window;
                // when it returns no row, both amounts are set to zero rather than left as
                // converted.
                GlProdGroupHist glProdGroupHist = (GlProdGroupHist) glProdGroupHistDao.selectOne("queryCrDrAmt", queryParam);
                if (BusiUtil.isNotNull(glProdGroupHist)) {
                    glProdBalHist.setCrTranAmt(glProdGroupHist.getCrTranAmt());
                    glProdBalHist.setDrTranAmt(glProdGroupHist.getDrTranAmt());
                } else {
                    glProdBalHist.setCrTranAmt(BigDecimal.ZERO);
                    glProdBalHist.setDrTranAmt(BigDecimal.ZERO);
                }
                // The stamp on this row is what the next run reads back as its lastRunDate, which
                // chains consecutive backups together.
                glProdBalHist.setBackupDate(lastNextRunDate);
                backUpGlProdBalList.add(glProdBalHist);
            }
            // One batch insert per branch, holding one history row for each current balance row.
            glProdBalHistDao.insertAddBatch(backUpGlProdBalList);
        }
    }

    /**
     * 获取主键
     */
    private String getKey(GlProdBalHist prodBalHist) {
        // Joins nine fields with no separator, and a null field becomes the text null; the field
        // order must match the GlProdBal overload exactly, or no previous backup row is ever
        // found.
        return prodBalHist.getBusiProd() + prodBalHist.getCcy() + prodBalHist.getGlCode()
                + prodBalHist.getMarketingProd() + prodBalHist.getProdType() + prodBalHist.getProfitCenter() +
                prodBalHist.getSystemId() + prodBalHist.getCompany() + prodBalHist.getSeqNo();
    }

    /**
     * 获取主键
     */
    private String getKey(GlProdBal prodBal) {
        // Mirror of the GlProdBalHist overload, field for field, so that current rows and backup
        // rows produce equal strings.
        return prodBal.getBusiProd() + prodBal.getCcy() + prodBal.getGlCode()
                + prodBal.getMarketingProd() + prodBal.getProdType() + prodBal.getProfitCenter() +
                prodBal.getSystemId() + prodBal.getCompany() + prodBal.getSeqNo();
    }
}
