/*
 * Makes the end-of-day backup of the summarised product balances (GlProdBalSum) into
 * GlProdBalSumHist, branch by branch, in the same way as the detail-level backup. Each summary row
 * is converted to a history row and given last actual, debit and credit balances from the previous
 * backup, dated the day before runDate. It also gets credit and debit turnover from
 * GlProdGroupSumHist for runDate through the day before nextRunDate. Rows are stamped with that
 * end date and inserted in one batch per branch.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlProdBalSumToGlProdBalSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlProdBalSum;
import com.dalnovex.accounting.dbmodel.GlProdBalSumHist;
import com.dalnovex.accounting.dbmodel.GlProdGroupSumHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalSumHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupSumHistDao;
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
 * 标准产品涉及分户账汇总日终备份
 */
@Service("glProdBalSumBackUpStep")
public class GlProdBalSumBackUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    /* -----------------------------------dao-----------------------------*/
    @Resource
    private GlProdBalSumDao glProdBalSumDao;
    @Resource
    private GlProdBalSumHistDao glProdBalSumHistDao;
    @Resource
    private GlProdGroupSumHistDao glProdGroupSumHistDao;

    @Override
    public void writeChunk(StepContext batchContext, List<GlFmBranch> branchList) {
        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        // When the runs follow one another, the previous run stamped its rows with the day before
        // its nextRunDate, which is the day before this runDate; for a runDate on the 10th that is
        // the 9th.
        Date lastRunDate = DateUtils.getLastDay(runDate);
        Date nextRunDate = glSystem.getNextRunDate();
        // For nextRunDate on the 13th this is the 12th: it closes the turnover window and becomes
        // the backup date of every row written here.
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        for (GlFmBranch glFmBranch : branchList) {
            List<GlProdBalSumHist> backUpGlProdBalSumList = new ArrayList<>();
            GlProdBalSum queryProdBal = new GlProdBalSum();
            queryProdBal.setBranch(glFmBranch.getBranch());
            List<GlProdBalSum> glProdBalList = glProdBalSumDao.selectList(queryProdBal);
            // Branches without summary rows are skipped, so no history is written for them.
            if (BusiUtil.isNull(glProdBalList)) {
                continue;
            }
            GlProdBalSumHist queryProdBalHist = new GlProdBalSumHist();
            queryProdBalHist.setBranch(glFmBranch.getBranch());
            queryProdBalHist.setBackupDate(lastRunDate);
            // Loads only the previous backup of this branch, so the index below stays per branch.
            List<GlProdBalSumHist> glProdBalHistList = glProdBalSumHistDao.selectList(queryProdBalHist);
            Map<String, GlProdBalSumHist> glProdBalHistMap
                    = Maps.uniqueIndex(glProdBalHistList, hist -> getKey(hist));
            for (GlProdBalSum glProdBalSum : glProdBalList) {
                GlProdBalSumHist glProdBalHist = (GlProdBalSumHist) GlProdBalSumToGlProdBalSumHistConvert.INSTANCE.to(glProdBalSum);
                BigDecimal lastActualBal = BigDecimal.ZERO;
                BigDecimal lastDrActualBal = BigDecimal.ZERO;
                BigDecimal lastCrActualBal = BigDecimal.ZERO;
                // A summary row with no previous backup keeps zero as its last balances.
                GlProdBalSumHist prodBalSumHist = glProdBalHistMap.get(getKey(glProdBalSum));
                if (BusiUtil.isNotNull(prodBalSumHist)) {
                    lastActualBal = prodBalSumHist.getActualBal();
                    lastDrActualBal = prodBalSumHist.getDrActualBal();
                    lastCrActualBal = prodBalSumHist.getCrActualBal();
                }
                glProdBalHist.setLastActualBal(lastActualBal);
                glProdBalHist.setLastDrActualBal(lastDrActualBal);
                glProdBalHist.setLastCrActualBal(lastCrActualBal);
                /*--查询该科在此次批量前进行过的借贷汇总金额------*/
                Map<String, Object> queryParam = new HashMap<>();
                queryParam.put("branch", glProdBalSum.getBranch());
                queryParam.put("glCode", glProdBalSum.getGlCode());
                queryParam.put("ccy", glProdBalSum.getCcy());
                queryParam.put("busiProd", glProdBalSum.getBusiProd());
                queryParam.put("systemId", glProdBalSum.getSystemId());
                queryParam.put("marketingProd", glProdBalSum.getMarketingProd());
                queryParam.put("prodType", glProdBalSum.getProdType());
                queryParam.put("profitCenter", glProdBalSum.getProfitCenter());
                queryParam.put("seqNo", glProdBalSum.getSeqNo());
                queryParam.put("company", glProdBalSum.getCompany());
                queryParam.put("startDate", runDate);
                queryParam.put("endDate", lastNextRunDate);
                // Turnover is summed over runDate through lastNextRunDate; when the query returns
                // no row, both amounts are set to zero instead.
                GlProdGroupSumHist glProdGroupHist = (GlProdGroupSumHist) glProdGroupSumHistDao.selectOne("queryCrDrAmt", queryParam);
                if (BusiUtil.isNotNull(glProdGroupHist)) {
                    glProdBalHist.setCrTranAmt(glProdGroupHist.getCrTranAmt());
                    glProdBalHist.setDrTranAmt(glProdGroupHist.getDrTranAmt());
                } else {
                    glProdBalHist.setCrTranAmt(BigDecimal.ZERO);
                    glProdBalHist.setDrTranAmt(BigDecimal.ZERO);
                }
                // Stamped with lastNextRunDate so that the next run, looking up its own
                // lastRunDate, finds these rows.
                glProdBalHist.setBackupDate(lastNextRunDate);
                backUpGlProdBalSumList.add(glProdBalHist);
            }
            // Inserted once per branch after all of its summary rows are built.
            glProdBalSumHistDao.insertAddBatch(backUpGlProdBalSumList);
        }
    }

    /**
     * 获取主键
     */
    private String getKey(GlProdBalSumHist prodBalSumHist) {
        // Key of a previous backup row: nine fields joined without a separator, with null fields
        // appearing as the text null; the order must stay identical to the GlProdBalSum overload.
        return prodBalSumHist.getBusiProd() + prodBalSumHist.getCcy()
                + prodBalSumHist.getGlCode() + prodBalSumHist.getMarketingProd()
                + prodBalSumHist.getProdType() + prodBalSumHist.getProfitCenter() +
                prodBalSumHist.getSystemId() + prodBalSumHist.getCompany() + prodBalSumHist.getSeqNo();
    }

    /**
     * 获取主键
     */
    private String getKey(GlProdBalSum prodBalSum) {
        // Same nine fields in the same order as the history overload, so a current summary row and
        // its previous backup give equal keys.
        return prodBalSum.getBusiProd() + prodBalSum.getCcy()
                + prodBalSum.getGlCode() + prodBalSum.getMarketingProd()
                + prodBalSum.getProdType() + prodBalSum.getProfitCenter() +
                prodBalSum.getSystemId() + prodBalSum.getCompany() + prodBalSum.getSeqNo();
    }
}
