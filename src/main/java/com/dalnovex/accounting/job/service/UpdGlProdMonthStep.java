package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlProdMonth;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdMonthDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * GL Product Monthly Accumulation
 */
@Service("updGlProdMonthStep")
public class UpdGlProdMonthStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static final Logger log = LoggerFactory.getLogger(UpdGlProdMonthStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlProdMonthDao glProdMonthDao;

    /**
     * Generating segment data
     *
     * @param partitionContext partitionContext
     * @param dataLocation dataLocation
     * @return segmentList
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        GlSystem glSystem = glStor.getGlSystem();
        Date lastRunDate = glSystem.getLastRunDate();
        // If the last run date is not the end of a month, return empty task
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate))) {
            return Collections.EMPTY_LIST;
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    /**
     * Processing write requests
     *
     * @param stepContext stepContext
     * @param item item
     */
    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        if (BusiUtil.isNull(item)) return;
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date lastRunDate = glSystem.getLastRunDate();
        String periodNo = glSystem.getPeriodNo();
        // The year and its first day come from the run date, not the last run date. So when the
        // last run date closes December, the new rows are keyed to the following year.
        String year = String.valueOf(DateUtils.getYear(runDate));
        Date yearFirst = DateUtils.getYearFirstDate(runDate);
        // This repeats the month-end check from getSegmentList, so a chunk handed in on any other
        // day writes nothing.
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate))) {
            return;
        }
        // Get relation of subject to BalanceWay
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        for (GlFmBranch glFmBranch : item) {
            genBranchData(periodNo, year, yearFirst, glFmBranch.getBranch(), acSubjectMap);
        }
    }

    /**
     * Generate a batch of data
     *
     * @param periodNo periodNo
     * @param year year
     * @param yearFirst yearFirst
     * @param branch branch
     * @param acSubjectMap acSubjectMap
     */
    private void genBranchData(String periodNo, String year, Date yearFirst, String branch,
            Map<String, GlSubject> acSubjectMap) {
        // 1. Get a list of all balance aggregates for the branch
        GlProdBal glProdBalParam = new GlProdBal();
        glProdBalParam.setBranch(branch);
        // A branch with no balance rows writes nothing.
        List<GlProdBal> glProdBals = glProdBalDao.selectList(glProdBalParam);
        if (BusiUtil.isNull(glProdBals)) {
            return;
        }
        // 2. Generate a data map based on attributes in glProdBal excluding accountNo
        Map<String, GlProdMonth> glProdMonthMap = new HashMap<>();
        Iterator<GlProdBal> iterator = glProdBals.iterator();
        while (iterator.hasNext()) {
            GlProdBal glProdBal = iterator.next();
            // Rows that differ only in account number share a key, so each key holds one row per
            // product combination for the branch and period.
            String key = getKeyFromBal(glProdBal, year, periodNo);
            BigDecimal actualBal = BigDecimalUtil.nullToZero(glProdBal.getActualBal());
            GlProdMonth glProdMonthNew = glProdMonthMap.get(key);
            // Key already present: accumulate the balance into the begin debit balance
            if (BusiUtil.isNotNull(glProdMonthNew)) {
                // Until step 5, beginBalDr holds the signed sum of actualBal for the key. For
                // example, balances 100 and -30 give 70. Null balances count as zero.
                glProdMonthNew.setBeginBalDr(glProdMonthNew.getBeginBalDr().add(actualBal));
                continue;
            }
            glProdMonthNew = new GlProdMonth();
            glProdMonthNew.setSystemId(glProdBal.getSystemId());
            glProdMonthNew.setBranch(glProdBal.getBranch());
            glProdMonthNew.setCcy(glProdBal.getCcy());
            glProdMonthNew.setGlCode(glProdBal.getGlCode());
            glProdMonthNew.setProfitCenter(glProdBal.getProfitCenter());
            glProdMonthNew.setProdType(glProdBal.getProdType());
            glProdMonthNew.setBusiProd(glProdBal.getBusiProd());
            glProdMonthNew.setMarketingProd(glProdBal.getMarketingProd());
            glProdMonthNew.setCompany(glProdBal.getCompany());
            glProdMonthNew.setPeriodNo(periodNo);
            glProdMonthNew.setYear(year);
            glProdMonthNew.setTranDate(yearFirst);
            glProdMonthNew.setBeginBalDr(actualBal);
            glProdMonthNew.setBeginBalCr(BigDecimal.ZERO);
            glProdMonthNew.setNetAmtCr(BigDecimal.ZERO);
            glProdMonthNew.setNetAmtDr(BigDecimal.ZERO);
            // The timestamp is stored as a text value with microsecond precision.
            glProdMonthNew.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glProdMonthMap.put(key, glProdMonthNew);
        }
        // 3. Query existing aggregates of this period
        List<GlProdMonth> thisMonthBases = glProdMonthDao.getPeriodData(branch, year, periodNo, yearFirst);
        // 4. Set of keys of the existing aggregates
        Set<String> thisKeys = new HashSet<>();
        if (BusiUtil.isNotNull(thisMonthBases)) {
            for (GlProdMonth thisMonthBase : thisMonthBases) {
                thisKeys.add(getKeyFromMonth(thisMonthBase, year, periodNo));
            }
        }
        // 5. Open balance processing in new month
        List<GlProdMonth> glProdMonthOpenList = new ArrayList<>();
        for (String key : glProdMonthMap.keySet()) {
            // Keys that already have a row for this period are skipped and never updated. A rerun
            // in the same period therefore inserts no duplicates and does not refresh earlier
            // sums.
            if (thisKeys.contains(key)) {
                continue;
            }
            // Split the accumulated balance into debit and credit by the subject's balance way
            GlProdMonth glProdMonth = glProdMonthMap.get(key);
            // Every glCode in the balances must be in acSubjectMap, otherwise this throws a
            // NullPointerException.
            String balanceWay = acSubjectMap.get(glProdMonth.getGlCode()).getBalanceWay();
            BigDecimal actualBal = glProdMonth.getBeginBalDr();
            // Credit-way subjects store the negated sum as credit, so a sum of -70 becomes
            // beginBalCr 70. "A" picks the side by sign. Any other value keeps the signed sum in
            // debit with zero credit.
            if (BusiUtil.isEquals(balanceWay, "C")) {
                glProdMonth.setBeginBalCr(actualBal.negate());
                glProdMonth.setBeginBalDr(BigDecimal.ZERO);
            } else if (BusiUtil.isEquals(balanceWay, "D")) {
                glProdMonth.setBeginBalCr(BigDecimal.ZERO);
                glProdMonth.setBeginBalDr(actualBal);
            } else if (BusiUtil.isEquals(balanceWay, "A")) {
                if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                    glProdMonth.setBeginBalCr(actualBal.negate());
                    glProdMonth.setBeginBalDr(BigDecimal.ZERO);
                } else {
                    glProdMonth.setBeginBalCr(BigDecimal.ZERO);
                    glProdMonth.setBeginBalDr(actualBal);
                }
            }
            glProdMonthOpenList.add(glProdMonth);
        }
        // 6. Add the basic aggregates to db
        if (BusiUtil.isNotNull(glProdMonthOpenList)) {
            // Only keys that are new for the period are inserted.
            glProdMonthDao.insertAddBatch(glProdMonthOpenList);
        }
    }

    /**
     * Data map key of GlProdBal
     *
     * @param data data
     * @param year year
     * @param periodNo periodNo
     * @return key
     */
    private String getKeyFromBal(GlProdBal data, String year, String periodNo) {
        // This must build the same parts in the same order as getKeyFromMonth, or step 4 will not
        // match existing rows.
        return data.getSystemId() + data.getBranch() + data.getCcy() + data.getGlCode() + data.getProfitCenter() +
                data.getProdType() + data.getBusiProd() + data.getMarketingProd() + data.getCompany() +
                periodNo + year;
    }

    /**
     * Data map key of GlProdMonth
     *
     * @param data data
     * @param year year
     * @param periodNo periodNo
     * @return key
     */
    private String getKeyFromMonth(GlProdMonth data, String year, String periodNo) {
        return data.getSystemId() + data.getBranch() + data.getCcy() + data.getGlCode() + data.getProfitCenter() +
                data.getProdType() + data.getBusiProd() + data.getMarketingProd() + data.getCompany() +
                periodNo + year;
    }

}
