/*
 * Batch segment step that, for each branch named in a chunk, folds that branch's pending
 * product-group rows into the product balance table, back-fills daily balance history when a row's
 * transaction date lies before the run date, and keeps monthly opening balances and net amounts up
 * to date. writeChunk works out the run dates and calls genProdBal once per item's branch. For
 * each group row, genProdBal runs updProdBal, then updOldProdBal and genMonthBase, and finally
 * copies all the rows to the group history table and deletes them by branch. Monthly work is split
 * in two: genGlMonthBaseNet handles the transaction month and genGlMonthBaseBegin handles every
 * later month up to the run month. Debit and credit sign rules follow the subject's balance
 * direction, C, D or A.
 */
package com.dalnovex.accounting.job.service.glprod;

import com.dalnovex.accounting.convert.GlProdBalToGlProdBalHistConvert;
import com.dalnovex.accounting.convert.GlProdGroupToGlProdGroupHistConvert;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlProdBalHist;
import com.dalnovex.accounting.dbmodel.GlProdGroup;
import com.dalnovex.accounting.dbmodel.GlProdGroupHist;
import com.dalnovex.accounting.dbmodel.GlProdMonth;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdMonthDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 核算产品余额表变动信息入库
 */
@Service("genGlProdBalStep")
public class GenGlProdBalStep extends BaseSegmentStep<GlProdGroup,GlProdGroup> {

    private static final Logger log = LoggerFactory.getLogger(GenGlProdBalStep.class);

    @Resource
    private GlProdGroupDao glProdGroupDao;
    @Resource
    private GlProdBalHistDao glProdBalHistDao;
    @Resource
    private GlProdGroupHistDao glProdGroupHistDao;
    /**
     * Supplies the fallback system record and the GL subject map keyed by GL code.
     */
    @Resource
    private GlStor glStor;
    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlProdMonthDao glProdMonthDao;

    /**
     * Run dates come from the system record in the step context, falling back to GlStor when the
     * context has none; runDate is whatever DateUtils.getLastDay returns for nextRunDate. Only
     * each item's branch is used, so genProdBal re-queries the group table itself rather than
     * working on the chunk rows.
     */
    @Override
    public void writeChunk(StepContext stepContext,List<GlProdGroup> item) {
        GlSystem glSystem = stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if (BusiUtil.isNull(glSystem)) {
            glSystem = glStor.getGlSystem();
        }
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        for (GlProdGroup glProdGroup : item) {
            String branch = glProdGroup.getBranch();
            genProdBal(runDate, nextRunDate, branch);
        }
    }

    /**
     * 将核算机构汇总表的余额按账号产品机构维度合并，插入核算余额表
     */
    public void genProdBal(Date runDate, Date nextRunDate, String branch) {
        //根据分行查询核算机构分户汇总表数据
        Map<String, Object> param = new HashMap<>(1);
        // Rows are selected by nextRunDate and branch; an empty result returns before any balance,
        // history or month work and before the backup-and-delete step.
        param.put("nextRunDate", nextRunDate);
        param.put("branch",branch);
        List<GlProdGroup> glProdGroups = glProdGroupDao.selectList("selectForGlProdBalByBranch",param);
        if (BusiUtil.isNull(glProdGroups)) {
            return;
        }
        //合并分户表数据，插入新的余额主表和备份分户表中
        //查询科目表信息，判断借贷方向，用于计算月累计表
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        Date theRunDate = runDate;
        for (GlProdGroup prodGroup : glProdGroups){
            // updProdBal must run first: its flag, which is true only when the balance row was
            // newly inserted, chooses the history path in updOldProdBal, and its stored balances
            // seed new history rows.
            TwoTuple<GlProdBal, Boolean> prodBalNow = updProdBal(prodGroup);
            // With a positive diffDays, updOldProdBal walks forward from tranDate for diffDays
            // days, e.g. 3 covers tranDate, tranDate+1 and tranDate+2; zero or negative skips
            // back-filling.
            long diffDays = DateUtils.diffDays(theRunDate, prodGroup.getTranDate());
            //如果跑批时间与核算汇总表交易时间日期不同，则向备份表置多条数据
            if (diffDays>0){
                updOldProdBal(prodBalNow,prodGroup,diffDays);
            }
            // Month totals are updated for every row whatever diffDays is.
            genMonthBase(acSubjectMap,prodGroup,runDate);
        }
        // Backup and deletion run once, after every row is processed, so an exception mid-loop
        // leaves the group rows undeleted by this call.
        backUpAndClearGlProdGroup(glProdGroups,branch,runDate);
    }

    /**
     * Upserts the balance row matched on the key from covertBalParamModel, which covers system,
     * branch, currency, GL code, profit center, product types, company and seqNo. An existing row
     * gets the group's balance, debit and credit added and a fresh timestamp; otherwise the full
     * model is inserted. The tuple's first element is the row now stored, with the combined
     * totals, and its Boolean is true only on insert.
     */
    private TwoTuple<GlProdBal,Boolean> updProdBal(GlProdGroup prodGroup){
        GlProdBal glProdBal = covertBalModel(prodGroup);
        GlProdBal glProdBal1Param = covertBalParamModel(prodGroup);
        GlProdBal glProdBalOld = glProdBalDao.selectOne(glProdBal1Param);
        if (BusiUtil.isNotNull(glProdBalOld)){
            glProdBalOld.setActualBal(glProdBalOld.getActualBal().add(glProdBal.getActualBal()));
            glProdBalOld.setDrActualBal(glProdBalOld.getDrActualBal().add(glProdBal.getDrActualBal()));
            glProdBalOld.setCrActualBal(glProdBalOld.getCrActualBal().add(glProdBal.getCrActualBal()));
            glProdBalOld.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glProdBalDao.update(glProdBalOld);
            return new TwoTuple(glProdBalOld,false);
        } else {
            glProdBalDao.insert(glProdBal);
            return new TwoTuple(glProdBal,true);
        }
    }

    /**
     * 对多天数据的修改
     * 如果前面天数没有，不用新增，如果中间有天数没有，需要新增
     * @param prodBalNowMap 核算余额主表
     * @param glProdGroup 核算产品分户余额表
     * @param diffDays 相差的天数
     */
    private void updOldProdBal(TwoTuple<GlProdBal,Boolean> prodBalNowMap,GlProdGroup glProdGroup,Long diffDays){
        Date tranDate = glProdGroup.getTranDate();
        boolean isNewAcct = prodBalNowMap.second;
        GlProdBal prodBalNow = prodBalNowMap.first;
        Map<String,Object> queryDate = new HashMap<>();
        queryDate.put("backupDate",tranDate);
        // Only backup dates returned by getBackupDate for tranDate are eligible; if none come
        // back, no history is written for this row at all.
        List<GlProdBalHist> glProdBalHists = glProdBalHistDao.selectList("getBackupDate",queryDate);
        if (BusiUtil.isNull(glProdBalHists)) {
            return;
        }
        // dateList decides which of the diffDays dates get history; a date not in it is skipped
        // and counted in firstUpDate.
        List<Date> dateList = glProdBalHists.stream().map(GlProdBalHist::getBackupDate).collect(Collectors.toList());
        // firstUpDate grows by one per skipped date, so i == firstUpDate holds only when every
        // earlier date was skipped, i.e. at the first date present in dateList. Example: date 0
        // missing, dates 1 and 2 present; after i=0 firstUpDate is 1, so i=1 is first and i=2 is
        // not.
        int firstUpDate = 0;
        // A balance row inserted just now has no history of its own, so every eligible date gets a
        // fresh row.
        if (isNewAcct){
            for (int i = 0; i < diffDays; i++) {
                Date theDate = DateUtils.addDays(tranDate, i);
                if (!dateList.contains(theDate)){
                    firstUpDate++;
                    continue;
                }
                GlProdBalHist glProdBalHist = GlProdBalToGlProdBalHistConvert.INSTANCE.to(prodBalNow);
                glProdBalHist.setBackupDate(theDate);
                // The first eligible date records the group's own debit and credit turnover with
                // zero prior balances; later dates take the current balances as prior balances and
                // zero turnover.
                if (i==firstUpDate){
                    glProdBalHist.setLastActualBal(BigDecimal.ZERO);
                    glProdBalHist.setLastDrActualBal(BigDecimal.ZERO);
                    glProdBalHist.setLastCrActualBal(BigDecimal.ZERO);
                    glProdBalHist.setCrTranAmt(glProdGroup.getCrTranAmt());
                    glProdBalHist.setDrTranAmt(glProdGroup.getDrTranAmt());
                } else {
                    glProdBalHist.setLastActualBal(prodBalNow.getActualBal());
                    glProdBalHist.setLastDrActualBal(prodBalNow.getDrActualBal());
                    glProdBalHist.setLastCrActualBal(prodBalNow.getCrActualBal());
                    glProdBalHist.setCrTranAmt(BigDecimal.ZERO);
                    glProdBalHist.setDrTranAmt(BigDecimal.ZERO);
                }
                glProdBalHistDao.insert(glProdBalHist);
            }
        } else {
            // For an existing balance row, its history is fetched through selectOldProd, keyed by
            // the balance row's fields and backupDate tranDate.
            GlProdBalHist glProdBalHistParam = GlProdBalToGlProdBalHistConvert.INSTANCE.to(prodBalNow);
            glProdBalHistParam.setBackupDate(tranDate);
            List<GlProdBalHist> glProdBalHistList = glProdBalHistDao.selectOldProd(glProdBalHistParam);
            // Indexed by backup date; if two rows share a date, the later one in the list wins.
            Map<Date,GlProdBalHist> glProdBalHistMap = new HashMap<>();
            for (GlProdBalHist glProdBalHist : glProdBalHistList) {
                glProdBalHistMap.put(glProdBalHist.getBackupDate(),glProdBalHist);
            }
            // An empty result falls through to the insert-only loop below, which fills dates the
            // same way as the new-account case.
            if (BusiUtil.isNotNull(glProdBalHistList)){
                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    if (!dateList.contains(theDate)){
                        firstUpDate++;
                        continue;
                    }
                    GlProdBalHist glProdBalHist = glProdBalHistMap.get(theDate);
                    // An existing row for the date gets the group's balance, debit and credit
                    // added to its actual balances. The first eligible date also adds the turnover
                    // amounts, while later dates add the same values to the prior balances
                    // instead; null fields count as zero.
                    if (BusiUtil.isNotNull(glProdBalHist)){
                        glProdBalHist.setActualBal(BusiUtil.nvl(glProdBalHist.getActualBal(), BigDecimal.ZERO).add(glProdGroup.getBalance()));
                        glProdBalHist.setDrActualBal(BusiUtil.nvl(glProdBalHist.getDrActualBal(),BigDecimal.ZERO).add(glProdGroup.getDrTranAmt()));
                        glProdBalHist.setCrActualBal(BusiUtil.nvl(glProdBalHist.getCrActualBal(),BigDecimal.ZERO).add(glProdGroup.getCrTranAmt()));
                        if (i==firstUpDate) {
                            glProdBalHist.setCrTranAmt(BusiUtil.nvl(glProdBalHist.getCrTranAmt(),BigDecimal.ZERO).add(glProdGroup.getCrTranAmt()));
                            glProdBalHist.setDrTranAmt(BusiUtil.nvl(glProdBalHist.getDrTranAmt(),BigDecimal.ZERO).add(glProdGroup.getDrTranAmt()));
                        } else {
                            glProdBalHist.setLastActualBal(BusiUtil.nvl(glProdBalHist.getLastActualBal(),BigDecimal.ZERO).add(glProdGroup.getBalance()));
                            glProdBalHist.setLastDrActualBal(BusiUtil.nvl(glProdBalHist.getLastDrActualBal(),BigDecimal.ZERO).add(glProdGroup.getDrTranAmt()));
                            glProdBalHist.setLastCrActualBal(BusiUtil.nvl(glProdBalHist.getLastCrActualBal(),BigDecimal.ZERO).add(glProdGroup.getCrTranAmt()));
                        }
                        glProdBalHistDao.update(glProdBalHist);
                    }else {
                        // A date with no history row is filled exactly as for a new account.
                        GlProdBalHist glProdBalHistNew = GlProdBalToGlProdBalHistConvert.INSTANCE.to(prodBalNow);
                        glProdBalHistNew.setBackupDate(theDate);
                        if (i==firstUpDate) {
                            glProdBalHistNew.setLastActualBal(BigDecimal.ZERO);
                            glProdBalHistNew.setLastDrActualBal(BigDecimal.ZERO);
                            glProdBalHistNew.setLastCrActualBal(BigDecimal.ZERO);
                            glProdBalHistNew.setCrTranAmt(glProdGroup.getCrTranAmt());
                            glProdBalHistNew.setDrTranAmt(glProdGroup.getDrTranAmt());
                        } else {
                            glProdBalHistNew.setLastActualBal(prodBalNow.getActualBal());
                            glProdBalHistNew.setLastDrActualBal(prodBalNow.getDrActualBal());
                            glProdBalHistNew.setLastCrActualBal(prodBalNow.getCrActualBal());
                            glProdBalHistNew.setCrTranAmt(BigDecimal.ZERO);
                            glProdBalHistNew.setDrTranAmt(BigDecimal.ZERO);
                        }
                        glProdBalHistDao.insert(glProdBalHistNew);
                    }
                }
            } else {
                // Same as the new-account loop: one inserted row per eligible date.
                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    if (!dateList.contains(theDate)){
                        firstUpDate++;
                        continue;
                    }
                    GlProdBalHist glProdBalHist = GlProdBalToGlProdBalHistConvert.INSTANCE.to(prodBalNow);
                    glProdBalHist.setBackupDate(theDate);
                    if (i==firstUpDate){
                        glProdBalHist.setLastActualBal(BigDecimal.ZERO);
                        glProdBalHist.setLastDrActualBal(BigDecimal.ZERO);
                        glProdBalHist.setLastCrActualBal(BigDecimal.ZERO);
                        glProdBalHist.setCrTranAmt(glProdGroup.getCrTranAmt());
                        glProdBalHist.setDrTranAmt(glProdGroup.getDrTranAmt());
                    } else {
                        glProdBalHist.setLastActualBal(prodBalNow.getActualBal());
                        glProdBalHist.setLastDrActualBal(prodBalNow.getDrActualBal());
                        glProdBalHist.setLastCrActualBal(prodBalNow.getCrActualBal());
                        glProdBalHist.setCrTranAmt(BigDecimal.ZERO);
                        glProdBalHist.setDrTranAmt(BigDecimal.ZERO);
                    }
                    glProdBalHistDao.insert(glProdBalHist);
                }
            }
        }
    }

    private void updMonthBase(GlProdGroup prodGroup,Date runDate){
        String year = String.valueOf(DateUtils.getYear(runDate));
        int month = DateUtils.getMonth(runDate);
        String periodNo = "M"+month;
        Date yearFirst = DateUtils.getYearFirstDate(runDate);
        GlProdMonth glProdMonthParam = new GlProdMonth();
        glProdMonthParam.setYear(year);
        glProdMonthParam.setPeriodNo(periodNo);
        glProdMonthParam.setSystemId(prodGroup.getSystemId());
        glProdMonthParam.setBranch(prodGroup.getBranch());
        glProdMonthParam.setCcy(prodGroup.getCcy());
        glProdMonthParam.setGlCode(prodGroup.getGlCode());
        glProdMonthParam.setProdType(prodGroup.getProdType());
        glProdMonthParam.setBusiProd(prodGroup.getBusiProd());
        glProdMonthParam.setMarketingProd(prodGroup.getMarketingProd());
        glProdMonthParam.setProfitCenter(prodGroup.getProfitCenter());
        glProdMonthParam.setCompany(prodGroup.getCompany());
        glProdMonthParam.setTranDate(yearFirst);
        GlProdMonth glProdMonthOld = glProdMonthDao.selectOne(glProdMonthParam);
        GlProdMonth glProdMonth = covertMonthModel(prodGroup, periodNo, runDate);
        if (BusiUtil.isNotNull(glProdMonthOld)) {
            glProdMonthOld.setNetAmtDr(glProdMonthOld.getNetAmtDr().add(glProdMonth.getNetAmtDr()));
            glProdMonthOld.setNetAmtCr(glProdMonthOld.getNetAmtCr().add(glProdMonth.getNetAmtCr()));
            glProdMonthOld.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glProdMonthDao.update(glProdMonthOld);
        } else {
            glProdMonth.setTranDate(yearFirst);
            glProdMonthDao.insert(glProdMonth);
        }
    }

    /**
     * The subject's balance direction is required; a GL code missing from the subject map raises
     * SERVICE0032.
     */
    private void genMonthBase(Map<String, GlSubject> acSubjectMap,GlProdGroup prodGroup,Date runDate) {
        GlSubject glSubject = acSubjectMap.get(prodGroup.getGlCode());
        if (BusiUtil.isNull(glSubject)) {
            throw Exceptions.createException("SERVICE0032", prodGroup.getGlCode());
        }
        String balanceWay = glSubject.getBalanceWay();
        Date tranDate = prodGroup.getTranDate();
        //汇总当月统计月累计表
        genGlMonthBaseNet(balanceWay, prodGroup, tranDate);

        //更新后续月累计表
        if (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) < 0) {
            // Later months are touched only when tranDate's month ends before runDate's month.
            // Example: tranDate in March and runDate in May adjusts April and May opening
            // balances; with both in May, only the net update runs.
            genGlMonthBaseBegin(balanceWay, prodGroup, tranDate, runDate);
        }
    }

    /**
     * Adds the group's debit and credit turnover to the transaction month's row, keyed by year,
     * period M plus month number, the product dimensions and the year's first day as tranDate.
     * When that row does not exist, it is created with an opening balance rolled forward from the
     * previous period's row.
     */
    private void genGlMonthBaseNet(String balanceWay, GlProdGroup prodGroup, Date tranDate) {

        String periodNo = "M" + DateUtils.getMonth(tranDate);
        String year = String.valueOf(DateUtils.getYear(tranDate));
        Date yearFirst = DateUtils.getYearFirstDate(tranDate);
        GlProdMonth queryProdMonth = new GlProdMonth();
        queryProdMonth.setYear(year);
        queryProdMonth.setPeriodNo(periodNo);
        queryProdMonth.setSystemId(prodGroup.getSystemId());
        queryProdMonth.setBranch(prodGroup.getBranch());
        queryProdMonth.setCcy(prodGroup.getCcy());
        queryProdMonth.setGlCode(prodGroup.getGlCode());
        queryProdMonth.setProdType(prodGroup.getProdType());
        queryProdMonth.setBusiProd(prodGroup.getBusiProd());
        queryProdMonth.setMarketingProd(prodGroup.getMarketingProd());
        queryProdMonth.setProfitCenter(prodGroup.getProfitCenter());
        queryProdMonth.setCompany(prodGroup.getCompany());
        queryProdMonth.setTranDate(yearFirst);
        GlProdMonth glProdMonthOld = glProdMonthDao.selectOne(queryProdMonth);
        // Null amounts on either side count as zero when accumulating.
        if (BusiUtil.isNotNull(glProdMonthOld)) {
            glProdMonthOld.setNetAmtDr(BusiUtil.nvl(glProdMonthOld.getNetAmtDr(), BigDecimal.ZERO).add(BusiUtil.nvl(prodGroup.getDrTranAmt(), BigDecimal.ZERO)));
            glProdMonthOld.setNetAmtCr(BusiUtil.nvl(glProdMonthOld.getNetAmtCr(), BigDecimal.ZERO).add(BusiUtil.nvl(prodGroup.getCrTranAmt(), BigDecimal.ZERO)));
            glProdMonthDao.update(glProdMonthOld);
        } else {
            String lastPeriodNo = null;
            String lastYear = null;
            if (BusiUtil.isEquals(periodNo, "YM")) {
                lastPeriodNo = "M12";
                lastYear = year;
            } else if (BusiUtil.isEquals(periodNo, "M1")) {
                // M1 looks back to the YM period of the year containing
                // DateUtils.getLastDay(yearFirst), and its tranDate key switches to that year's
                // first day.
                lastPeriodNo = "YM";
                lastYear = String.valueOf(DateUtils.getYear(DateUtils.getLastDay(yearFirst)));
                queryProdMonth.setTranDate(DateUtils.getYearFirstDate(DateUtils.getLastDay(yearFirst)));
            } else {
                //生成期初余额
                Date lastDate = DateUtils.addMonths(tranDate, -1);
                int lastMonth = DateUtils.getMonth(lastDate);
                lastPeriodNo = "M" + lastMonth;
                lastYear = String.valueOf(DateUtils.getYear(lastDate));
            }
            // The same query object is reused with year and period changed, and for M1 the tranDate
            // of the previous year's first day. The other key fields stay as set above.
            queryProdMonth.setYear(lastYear);
            queryProdMonth.setPeriodNo(lastPeriodNo);
            GlProdMonth lastGlProdMonth = glProdMonthDao.selectOne(queryProdMonth);
            GlProdMonth glProdMonthNew = covertMonthModel(prodGroup, periodNo, tranDate);
            glProdMonthNew.setTranDate(yearFirst);
            // Opening balance is the previous opening plus the previous net movement, placed on
            // the side given by balanceWay. For C, beginCr = prevBeginCr + netCr - netDr, and D
            // mirrors it; any other value keeps the zeros from covertMonthModel.
            if (BusiUtil.isNotNull(lastGlProdMonth)) {
                BigDecimal actualBalC = lastGlProdMonth.getNetAmtCr();
                BigDecimal actualBalD = lastGlProdMonth.getNetAmtDr();
                if (BusiUtil.isEquals(balanceWay, "C")) {
                    glProdMonthNew.setBeginBalCr(lastGlProdMonth.getBeginBalCr().add(actualBalC).subtract(actualBalD));
                    glProdMonthNew.setBeginBalDr(BigDecimal.ZERO);
                } else if (BusiUtil.isEquals(balanceWay, "D")) {
                    glProdMonthNew.setBeginBalCr(BigDecimal.ZERO);
                    glProdMonthNew.setBeginBalDr(lastGlProdMonth.getBeginBalDr().add(actualBalD).subtract(actualBalC));
                } else if (BusiUtil.isEquals(balanceWay, "A")) {
                    // A nets both sides and stores debit when the result is zero or more,
                    // otherwise the absolute value as credit. Example: prevBeginDr 100,
                    // prevBeginCr 0, netDr 30, netCr 50 gives beginDr 80 and beginCr 0.
                    BigDecimal actualBal = lastGlProdMonth.getBeginBalDr().subtract(lastGlProdMonth.getBeginBalCr()).add(actualBalD).subtract(actualBalC);
                    if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                        glProdMonthNew.setBeginBalCr(actualBal.multiply(BigDecimal.valueOf(-1L)));
                        glProdMonthNew.setBeginBalDr(BigDecimal.ZERO);
                    } else {
                        glProdMonthNew.setBeginBalCr(BigDecimal.ZERO);
                        glProdMonthNew.setBeginBalDr(actualBal);
                    }
                }
            } else {
                // With no previous row, both opening sides start at zero.
                glProdMonthNew.setBeginBalDr(BigDecimal.ZERO);
                glProdMonthNew.setBeginBalCr(BigDecimal.ZERO);
            }
            // Net amounts start at this group's turnover, with null treated as zero.
            glProdMonthNew.setNetAmtCr(BusiUtil.isNotNull(prodGroup.getCrTranAmt()) ? prodGroup.getCrTranAmt() : BigDecimal.ZERO);
            glProdMonthNew.setNetAmtDr(BusiUtil.isNotNull(prodGroup.getDrTranAmt()) ? prodGroup.getDrTranAmt() : BigDecimal.ZERO);
            glProdMonthDao.insert(glProdMonthNew);
        }
    }


    /**
     * Walks from the month after tranDate through runDate's month inclusive, adding this row's net
     * change to each month's opening balance. Null debit or credit amounts count as zero.
     */
    private void genGlMonthBaseBegin(String balanceWay, GlProdGroup prodGroup, Date tranDate, Date runDate) {
        // Starts one month after tranDate; the loop compares month-end dates, so the day of month
        // does not decide which months run.
        tranDate = DateUtils.addMonths(tranDate, 1);
        while (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) <= 0) {
            int month = DateUtils.getMonth(tranDate);
            String periodNo = "M" + month;
            String year = String.valueOf(DateUtils.getYear(tranDate));
            Date yearFirst = DateUtils.getYearFirstDate(tranDate);
            GlProdMonth queryProdMonth = new GlProdMonth();
            queryProdMonth.setYear(year);
            queryProdMonth.setPeriodNo(periodNo);
            queryProdMonth.setSystemId(prodGroup.getSystemId());
            queryProdMonth.setBranch(prodGroup.getBranch());
            queryProdMonth.setCcy(prodGroup.getCcy());
            queryProdMonth.setGlCode(prodGroup.getGlCode());
            queryProdMonth.setProdType(prodGroup.getProdType());
            queryProdMonth.setBusiProd(prodGroup.getBusiProd());
            queryProdMonth.setMarketingProd(prodGroup.getMarketingProd());
            queryProdMonth.setProfitCenter(prodGroup.getProfitCenter());
            queryProdMonth.setCompany(prodGroup.getCompany());
            // Unlike genGlMonthBaseNet, this query sets no tranDate.
            GlProdMonth glProdMonth = glProdMonthDao.selectOne(queryProdMonth);
            boolean flag = false;
            // A missing month row is built from the query object itself, zeroed and stamped, and
            // is inserted after the adjustment below; flag records insert versus update.
            if (BusiUtil.isNull(glProdMonth)) {
                flag = true;
                glProdMonth = queryProdMonth;
                glProdMonth.setBeginBalDr(BigDecimal.ZERO);
                glProdMonth.setBeginBalCr(BigDecimal.ZERO);
                glProdMonth.setNetAmtDr(BigDecimal.ZERO);
                glProdMonth.setNetAmtCr(BigDecimal.ZERO);
                glProdMonth.setTranDate(yearFirst);
                glProdMonth.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            }
            // Each later month's opening balance moves by this group's net turnover: C adds credit
            // minus debit to beginCr, and D adds debit minus credit to beginDr. Example for C:
            // beginCr 500, credit 200, debit 50 gives 650.
            if (BusiUtil.isEquals(balanceWay, "C")) {
                glProdMonth.setBeginBalCr(glProdMonth.getBeginBalCr().add(BusiUtil.nvl(prodGroup.getCrTranAmt(), BigDecimal.ZERO)).subtract(BusiUtil.nvl(prodGroup.getDrTranAmt(), BigDecimal.ZERO)));
                glProdMonth.setBeginBalDr(glProdMonth.getBeginBalDr());
            } else if (BusiUtil.isEquals(balanceWay, "D")) {
                glProdMonth.setBeginBalCr(glProdMonth.getBeginBalCr());
                glProdMonth.setBeginBalDr(glProdMonth.getBeginBalDr().add(BusiUtil.nvl(prodGroup.getDrTranAmt(), BigDecimal.ZERO)).subtract(BusiUtil.nvl(prodGroup.getCrTranAmt(), BigDecimal.ZERO)));
            } else if (BusiUtil.isEquals(balanceWay, "A")) {
                // A recomputes the signed debit-minus-credit position and re-splits it. Example:
                // beginDr 20, beginCr 0, debit 0, credit 50 gives -30, stored as beginCr 30 and
                // beginDr 0.
                BigDecimal actualBal = glProdMonth.getBeginBalDr().subtract(glProdMonth.getBeginBalCr()).add(BusiUtil.nvl(prodGroup.getDrTranAmt(), BigDecimal.ZERO)).subtract(BusiUtil.nvl(prodGroup.getCrTranAmt(), BigDecimal.ZERO));
                if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                    glProdMonth.setBeginBalCr(actualBal.negate());
                    glProdMonth.setBeginBalDr(BigDecimal.ZERO);
                } else {
                    glProdMonth.setBeginBalCr(BigDecimal.ZERO);
                    glProdMonth.setBeginBalDr(actualBal);
                }
            }
            if (flag) {
                glProdMonthDao.insert(glProdMonth);
            } else {
                glProdMonthDao.update(glProdMonth);
            }
            // Advancing by one month moves to the next month-end check, so the loop ends after
            // runDate's month.
            tranDate = DateUtils.addMonths(tranDate, 1);
        }
    }

    /**
     *  核算产品汇总表余额表数据备份
     *  并删除主表数据
     */
    private void backUpAndClearGlProdGroup(List<GlProdGroup> glProdGroups,String branch,Date runDate){
        if(BusiUtil.isNull(glProdGroups)){
            return;
        }
        //先备份后删除
        List<GlProdGroupHist> glProdGroupHistList = new ArrayList<>();
        for(GlProdGroup glProdGroup:glProdGroups){
            // Each group row becomes a history row stamped with runDate and a fresh timestamp; a
            // sequence id is drawn only when the converted row has no GlIndexId.
            GlProdGroupHist glProdGroupHist = GlProdGroupToGlProdGroupHistConvert.INSTANCE.to(glProdGroup);
            if(BusiUtil.isNull(glProdGroupHist.getGlIndexId())){
                glProdGroupHist.setGlIndexId(GlSequences.getGlProdGroupHistSeq());
            }
            glProdGroupHist.setBackupDate(runDate);
            glProdGroupHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glProdGroupHistList.add(glProdGroupHist);
        }
        //新增当前日期产品组分户核算备份历史表
        glProdGroupHistDao.insertAddBatch(glProdGroupHistList);
        //删除产品组分户核算临时表
        Map<String,Object> params = new HashMap<>(1);
        // The delete is passed only branch, not nextRunDate. It runs after the batch insert, so
        // rows are copied to history before they leave the working table.
        params.put("branch",branch);
        glProdGroupDao.delete("deleteProdGroupByBranch",params);
    }

    /**
     * Builds a full balance row: the group's balance becomes actualBal, and its debit and credit
     * turnover become the debit and credit actual balances.
     */
    private GlProdBal covertBalModel(GlProdGroup group){
        GlProdBal glProdBal = new GlProdBal();
        glProdBal.setSystemId(group.getSystemId());
        glProdBal.setBranch(group.getBranch());
        glProdBal.setCcy(group.getCcy());
        glProdBal.setGlCode(group.getGlCode());
        glProdBal.setProfitCenter(group.getProfitCenter());
        glProdBal.setProdType(group.getProdType());
        glProdBal.setBusiProd(group.getBusiProd());
        glProdBal.setMarketingProd(group.getMarketingProd());
        glProdBal.setActualBal(group.getBalance());
        glProdBal.setDrActualBal(group.getDrTranAmt());
        glProdBal.setCrActualBal(group.getCrTranAmt());
        glProdBal.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glProdBal.setCompany(group.getCompany());
        glProdBal.setSeqNo(group.getSeqNo());
        return glProdBal;
    }

    /**
     * Key-only copy, used as selectOne criteria, carrying the same dimensions and seqNo but no
     * amounts or timestamp.
     */
    private GlProdBal covertBalParamModel(GlProdGroup group){
        GlProdBal glProdBal = new GlProdBal();
        glProdBal.setSystemId(group.getSystemId());
        glProdBal.setBranch(group.getBranch());
        glProdBal.setCcy(group.getCcy());
        glProdBal.setGlCode(group.getGlCode());
        glProdBal.setProfitCenter(group.getProfitCenter());
        glProdBal.setProdType(group.getProdType());
        glProdBal.setBusiProd(group.getBusiProd());
        glProdBal.setMarketingProd(group.getMarketingProd());
        glProdBal.setCompany(group.getCompany());
        glProdBal.setSeqNo(group.getSeqNo());
        return glProdBal;
    }

    /**
     * Builds a month row with zero opening balances and the group's turnover as net amounts. The
     * year comes from the date argument, and tranDate is left for the caller to set.
     */
    private GlProdMonth covertMonthModel(GlProdGroup group,String periodNo,Date runDate) {
        GlProdMonth glProdMonth = new GlProdMonth();
        glProdMonth.setSystemId(group.getSystemId());
        glProdMonth.setBranch(group.getBranch());
        glProdMonth.setCcy(group.getCcy());
        glProdMonth.setGlCode(group.getGlCode());
        glProdMonth.setProfitCenter(group.getProfitCenter());
        glProdMonth.setProdType(group.getProdType());
        glProdMonth.setBusiProd(group.getBusiProd());
        glProdMonth.setMarketingProd(group.getMarketingProd());
        glProdMonth.setPeriodNo(periodNo);
        glProdMonth.setYear(String.valueOf(DateUtils.getYear(runDate)));
        glProdMonth.setBeginBalDr(BigDecimal.ZERO);
        glProdMonth.setBeginBalCr(BigDecimal.ZERO);
        glProdMonth.setNetAmtDr(group.getDrTranAmt());
        glProdMonth.setNetAmtCr(group.getCrTranAmt());
        glProdMonth.setCompany(group.getCompany());
        glProdMonth.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return glProdMonth;
    }

}
