/*
 * Reconciles the stored income statement rows for each branch of a batch chunk against four
 * history tables, and records each difference as a check result. For every branch it loads the
 * statement rows for the system's last run date. If there are any, it loads that branch's rows
 * from the regular and multi-currency tables, each at daily and non-daily frequency, into maps
 * keyed by date, branch, currency and GL code, with frequency added for non-daily rows. Each
 * statement row is then compared with its match or reported as unmatched, and history entries left
 * without a statement row are reported afterwards. All results are written in one batch insert at
 * the end of the chunk.
 */
package com.dalnovex.accounting.job.service.eodfile.reportCheck;

import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementCheckResult;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementHist;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementOld;
import com.dalnovex.accounting.dbmodel.GlMonthIncomeStatHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlIncomeStatHist;
import com.dalnovex.accounting.dbmodel.MulGlMonthIncomeHist;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.GlIncomeStatementHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlMonthIncomeStatHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlIncomeStatHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthIncomeHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.report.api.IncomeStatementCheckResultService;
import com.dalnovex.accounting.report.dao.GlIncomeStatementCheckResultDao;
import com.dalnovex.accounting.report.dao.GlIncomeStatementOldDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BusiUtil;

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
 * 利润表对比（利润表）step
 */
@Service("incomeStatementContrastStep")
public class IncomeStatementContrastStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(IncomeStatementContrastStep.class);

    /**
     * Frequency code that marks a daily report. It decides whether a statement row is matched
     * against the daily tables or the non-daily ones, and it is also the suffix that separates
     * daily keys in the statement-row map.
     */
    private static final String FREQ_DL = "DL";

    /**
     * Report type code stamped on every check result that insertMap0CheckResult builds.
     */
    private static final String REPORT_TYPE = "6";

    @Resource
    private GlIncomeStatementHistDao glIncomeStatementHistDao;
    @Resource
    private GlMonthIncomeStatHistDao glMonthIncomeStatHistDao;
    @Resource
    private MulGlIncomeStatHistDao mulGlIncomeStatHistDao;
    @Resource
    private MulGlMonthIncomeHistDao mulGlMonthIncomeHistDao;
    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;
    @Resource
    private IncomeStatementCheckResultService incomeStatementCheckResultService;
    @Resource
    private GlIncomeStatementOldDao glIncomeStatementOldDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlIncomeStatementCheckResultDao glIncomeStatementCheckResultDao;

    /**
     * The loop over branches must run before the four reverse passes, because those passes rely on
     * oldMap already holding every statement row of the chunk. All five maps are local, so
     * matching never reaches across chunks, but it does reach across the branches of one chunk. If
     * the chunk has no branches, or none of them has statement rows, an empty list is passed to
     * the batch insert.
     */
    @Override
    public void writeChunk(StepContext batchContext, List<GlFmBranch> item) {
        Map<String, GlIncomeStatementOld> oldMap = new HashMap<>(); //利润表里有的
        Map<String, GlIncomeStatementHist> histMap = new HashMap<>();; //利润表集账户里日明细中日的
        Map<String, GlMonthIncomeStatHist> monthHistMap = new HashMap<>(); //利润表集账户里月明细中日的
        Map<String, MulGlIncomeStatHist> mulHistMap = new HashMap<>(); //利润表多币种里日明细中日的
        Map<String,MulGlMonthIncomeHist> mulMonthHistMap = new HashMap<>(); //利润表多币种里月明细中日的

        // The system's last run date is the report date for every query here. The check date on
        // each result is the current time instead, set in insertMap0CheckResult.
        GlSystem glSystem = glSystemDao.getDate();
        Date reportDatePo = glSystem.getLastRunDate(); //对账日期
        // The value is only a placeholder; each loop iteration overwrites it with the current
        // branch code.
        String branch = new String();

        // Collects the results of both phases, the forward comparison and the reverse pass for
        // unmatched history rows, so that one insert at the end writes them all.
        List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults = new ArrayList<>();

        //获取所有集账户币种
        List<GlBusinessUnit> glBusinessUnits = glBusinessUnitDao.selectList(new GlBusinessUnit());
        // A currency code found in this list sends a statement row to the multi-currency tables;
        // any other code sends it to the regular tables.
        List<String> glBusinessUnitList = glBusinessUnits.stream().map(GlBusinessUnit::getBusinessUnit).collect(Collectors.toList());

        //进行对比校验
        for (GlFmBranch glFmBranch : item) {
            branch = glFmBranch.getBranch();
            // The statement rows for this branch and report date; they drive the forward
            // comparison.
            List<GlIncomeStatementOld> glIncomeStatementOldList = glIncomeStatementOldDao.selectByBranch(branch,reportDatePo);
            // History maps are loaded only when this branch has statement rows. History rows of a
            // branch without statement rows never enter the maps, so they produce no results.
            // putAll merges each branch into the shared maps, and a repeated key keeps the row
            // loaded last.
            if(BusiUtil.isNotNull(glIncomeStatementOldList)){
                //利润表集账户里日明细中日的
                histMap.putAll(getHistMap(reportDatePo, branch));
                //利润表集账户里月明细中日的
                monthHistMap.putAll(getMonthHistMap(reportDatePo, branch));
                //利润表多币种里日明细中日的
                mulHistMap.putAll(getMulHistMap(reportDatePo, branch));
                //利润表多币种里月明细里日的
                mulMonthHistMap.putAll(getMulMonthHistMap(reportDatePo,branch));

                // The four branches below split rows on two tests: frequency equal to "DL" or not,
                // and currency in the business-unit list or not. Together the branches cover every
                // combination, so each row goes to exactly one of the four tables.
                for(GlIncomeStatementOld glIncomeStatementOld :  glIncomeStatementOldList){
                    //集账户里面日报的
                    if(FREQ_DL.equals(glIncomeStatementOld.getReportFreq()) && !glBusinessUnitList.contains(glIncomeStatementOld.getCcy())){
                        //key  = 日期_机构码_币种_科目号
                        String key = glIncomeStatementOld.getReportDate() + "_" + glIncomeStatementOld.getBranch() + "_" + glIncomeStatementOld.getCcy() + "_" + glIncomeStatementOld.getProjectNo();
                        // Daily keys get the "_DL" suffix here and nowhere else. Without it a
                        // daily key would have the same shape as a non-daily key and could clash
                        // with one. The reverse pass adds the same suffix to each daily history
                        // key before looking it up.
                        oldMap.put(key + "_" + FREQ_DL,glIncomeStatementOld);
                        // When a key matches, a result is recorded only if amounts differ. When no
                        // key matches, a result is always recorded, with the history side set to
                        // zero; for example, a statement amount of 120 gives a difference of 120.
                        if(histMap.containsKey(key)){
                            GlIncomeStatementHist glIncomeStatementHist = histMap.get(key);
                            //校验map1对象
                            checkMap1(glIncomeStatementOld,glIncomeStatementHist,glIncomeStatementCheckResults);
                        }else{
                            //插入map1对象
                            insertHistCheckResult(glIncomeStatementOld,null, glIncomeStatementCheckResults);

                        }
                        //不是日报的
                    }else if(!FREQ_DL.equals(glIncomeStatementOld.getReportFreq()) && !glBusinessUnitList.contains(glIncomeStatementOld.getCcy())){
                        //key  = 日期_机构码_币种_科目号_频率
                        String key = glIncomeStatementOld.getReportDate() + "_" + glIncomeStatementOld.getBranch() + "_" + glIncomeStatementOld.getCcy() + "_" + glIncomeStatementOld.getProjectNo() + "_" + glIncomeStatementOld.getReportFreq();
                        // Non-daily keys already end in the row's own frequency, so they are
                        // stored with no extra suffix. Their shape matches the keys built in
                        // getMonthHistMap.
                        oldMap.put(key,glIncomeStatementOld);
                        if(monthHistMap.containsKey(key)){
                            GlMonthIncomeStatHist glMonthIncomeStatHist = monthHistMap.get(key);
                            //校验map2对象
                            checkMap2(glIncomeStatementOld,glMonthIncomeStatHist,glIncomeStatementCheckResults);

                        }else{
                            //插入map2对象
                            insertMonthHistCheckResult(glIncomeStatementOld,null, glIncomeStatementCheckResults);

                        }
                        //多币种日报
                    }else if(FREQ_DL.equals(glIncomeStatementOld.getReportFreq()) && glBusinessUnitList.contains(glIncomeStatementOld.getCcy())) {
                        //key = 日期_机构码_币种_科目号
                        String key = glIncomeStatementOld.getReportDate() + "_" + glIncomeStatementOld.getBranch() + "_" + glIncomeStatementOld.getCcy() + "_" + glIncomeStatementOld.getProjectNo();
                        // Uses the same suffix rule as the regular daily branch. The currency
                        // field here lines up with the business unit that getMulHistMap puts into
                        // its keys.
                        oldMap.put(key + "_" + FREQ_DL, glIncomeStatementOld);
                        if(mulHistMap.containsKey(key)) {
                            MulGlIncomeStatHist mulGlIncomeStatHist = mulHistMap.get(key);
                            //校验map3对象
                            checkMap3(glIncomeStatementOld, mulGlIncomeStatHist,glIncomeStatementCheckResults);
                        } else {
                            //插入map3对象
                            insertMulHistCheckResult(glIncomeStatementOld,null,glIncomeStatementCheckResults);
                        }
                    //多币种不是日报
                    }else if(!FREQ_DL.equals(glIncomeStatementOld.getReportFreq()) && glBusinessUnitList.contains(glIncomeStatementOld.getCcy())) {
                        //key = 日期_机构码_币种_科目号_频率
                        String key = glIncomeStatementOld.getReportDate()+"_"+glIncomeStatementOld.getBranch()+"_"+glIncomeStatementOld.getCcy()+"_"+glIncomeStatementOld.getProjectNo()+"_"+glIncomeStatementOld.getReportFreq();
                        // Non-daily multi-currency key. It matches getMulMonthHistMap, which puts
                        // the business unit where the currency would go.
                        oldMap.put(key,glIncomeStatementOld);
                        if(mulMonthHistMap.containsKey(key)){
                            MulGlMonthIncomeHist mulGlMonthIncomeHist = mulMonthHistMap.get(key);
                            //校验map4对象
                            checkMap4(glIncomeStatementOld,mulGlMonthIncomeHist,glIncomeStatementCheckResults);
                        } else {
                            //插入map4对象
                            insertMulMonthHistCheckResult(glIncomeStatementOld,null,glIncomeStatementCheckResults);
                        }
                    }
                }
            }

        }
        //历史里有的数据对照发生表里没有
        //histMap集账户里日的map1
        for(String key : histMap.keySet()) {
            // Each daily history key is suffixed before the lookup, so that it can match the form
            // stored in oldMap. A daily history row with no statement row gives a result whose
            // target values are zero, so the difference is the negated history amount: 80 gives
            // -80.
            if(!oldMap.keySet().contains(key + "_" + FREQ_DL)) {
                insertHistCheckResult(null, histMap.get(key),glIncomeStatementCheckResults);
            }
        }
        //monthHistMap集账户里月的map2
        for(String key : monthHistMap.keySet()) {
            // Non-daily keys already include the frequency, so they are looked up unchanged.
            if(!oldMap.keySet().contains(key)) {
                insertMonthHistCheckResult(null, monthHistMap.get(key),glIncomeStatementCheckResults);
            }
        }

        //mulHistMap多币种日的map3
        for(String key : mulHistMap.keySet()) {
            // Daily multi-currency keys need the same suffix before the lookup as the regular
            // daily keys.
            if(!oldMap.keySet().contains(key + "_" + FREQ_DL)) {
                insertMulHistCheckResult(null, mulHistMap.get(key),glIncomeStatementCheckResults);
            }
        }

        //mulMonthHistMap多币种月的map4
        for(String key : mulMonthHistMap.keySet()) {
            // Non-daily multi-currency history rows with no statement row are recorded with zero
            // target values.
            if(!oldMap.keySet().contains(key)) {
                insertMulMonthHistCheckResult(null, mulMonthHistMap.get(key),glIncomeStatementCheckResults);
            }
        }
        // This is the only write to the database in this step. The results of every branch in the
        // chunk are inserted together.
        glIncomeStatementCheckResultDao.insertAddBatch(glIncomeStatementCheckResults);
    }

    /**
     * Builds a lookup of non-daily multi-currency history rows for one branch and date. Only rows
     * whose year-end flag is "N" are queried. The business unit fills the currency slot of the
     * key, and GL code plus frequency finish it, so the keys line up with the statement keys built
     * in writeChunk.
     */
    private Map<String, MulGlMonthIncomeHist> getMulMonthHistMap(Date reportDatePo, String branch) {
        Map<String,MulGlMonthIncomeHist> mulMonthHistMap = new HashMap<>();
        MulGlMonthIncomeHist mulGlMonthIncomeHist = new MulGlMonthIncomeHist();
        mulGlMonthIncomeHist.setBranch(branch);
        mulGlMonthIncomeHist.setReportDate(reportDatePo);
        mulGlMonthIncomeHist.setYearEndFlag("N");
        List<MulGlMonthIncomeHist> mulGlMonthIncomeHists = mulGlMonthIncomeHistDao.selectList(mulGlMonthIncomeHist);
        for(MulGlMonthIncomeHist row : mulGlMonthIncomeHists){
            //日期 机构码 币种 科目号 频率
            String mulMonthKey = row.getReportDate()+ "_" + row.getBranch() + "_" + row.getBusinessUnit() + "_" + row.getGlCode()+ "_" +row.getReportFreq();
            // A repeated key overwrites the earlier entry, so only the last row returned for that
            // key is compared.
            mulMonthHistMap.put(mulMonthKey,row);
        }
        return mulMonthHistMap;
    }

    /**
     * Builds a lookup of daily multi-currency history rows for one branch and date, limited to
     * year-end flag "N". Keys have no frequency part, and the caller adds "_DL" only when it
     * compares them with the statement-row map.
     */
    private Map<String, MulGlIncomeStatHist> getMulHistMap(Date reportDatePo, String branch) {
        Map<String, MulGlIncomeStatHist> mulHistMap = new HashMap<>();
        MulGlIncomeStatHist mulGlIncomeStatHist = new MulGlIncomeStatHist();
        mulGlIncomeStatHist.setBranch(branch);
        mulGlIncomeStatHist.setReportDate(reportDatePo);
        mulGlIncomeStatHist.setYearEndFlag("N");
        List<MulGlIncomeStatHist> mulGlIncomeStatHists = mulGlIncomeStatHistDao.selectList(mulGlIncomeStatHist);
        for(MulGlIncomeStatHist row : mulGlIncomeStatHists){
            //日期 机构码 币种 科目号
            String mulKey = row.getReportDate()+ "_" + row.getBranch() + "_" + row.getBusinessUnit() + "_" + row.getGlCode();
            mulHistMap.put(mulKey,row);
        }
        return mulHistMap;
    }

    /**
     * Builds a lookup of regular non-daily history rows for one branch and date, limited to
     * year-end flag "N". The key ends with the row's frequency, which matches the non-daily
     * statement keys stored unchanged in oldMap.
     */
    private Map<String, GlMonthIncomeStatHist> getMonthHistMap(Date reportDatePo, String branch) {
        Map<String, GlMonthIncomeStatHist> monthHistMap = new HashMap<>();
        GlMonthIncomeStatHist glMonthIncomeStatHist = new GlMonthIncomeStatHist();
        glMonthIncomeStatHist.setBranch(branch);
        glMonthIncomeStatHist.setReportDate(reportDatePo);
        glMonthIncomeStatHist.setYearEndFlag("N");
        List<GlMonthIncomeStatHist> glMonthIncomeStatHists = glMonthIncomeStatHistDao.selectList(glMonthIncomeStatHist);
        for(GlMonthIncomeStatHist row : glMonthIncomeStatHists){
            //日期 机构码 币种 科目号 频率
            String monthKey = row.getReportDate()+"_"+row.getBranch()+"_"+row.getCcy()+"_"+row.getGlCode()+"_"+row.getReportFreq();
            monthHistMap.put(monthKey,row);
        }
        return monthHistMap;
    }

    /**
     * Builds a lookup of regular daily history rows for one branch and date, limited to year-end
     * flag "N". Its keys have no frequency part, so the "_DL" suffix is added only on the oldMap
     * side.
     */
    public Map<String, GlIncomeStatementHist> getHistMap(Date reportDatePo, String branch) {
        Map<String, GlIncomeStatementHist> histMap = new HashMap<>();
        GlIncomeStatementHist glIncomeStatementHist = new GlIncomeStatementHist();
        glIncomeStatementHist.setBranch(branch);
        glIncomeStatementHist.setReportDate(reportDatePo);
        glIncomeStatementHist.setYearEndFlag("N");
        List<GlIncomeStatementHist> glIncomeStatementHists = glIncomeStatementHistDao.selectList(glIncomeStatementHist);
        //获取histMap
        for(GlIncomeStatementHist row : glIncomeStatementHists){
            // The GL code here takes the place that the project number holds in the statement
            // keys, so the two must use the same values to match.
            String histKey = row.getReportDate() + "_" + row.getBranch() + "_" + row.getCcy() + "_" + row.getGlCode();
            histMap.put(histKey,row);
        }
        return histMap;
    }

    /**
     * Records a result only when the period amount or the year-to-date balance differs. Both
     * arguments must be non-null; writeChunk calls this only after a key match.
     */
    public void checkMap1(GlIncomeStatementOld glIncomeStatementOld, GlIncomeStatementHist glIncomeStatementHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        // compareTo ignores scale, so 100.0 and 100.00 count as equal and produce no result.
        // Statement amount 100 with history amount 80 produces a result with a difference of 20.
        if(glIncomeStatementHist.getCurrentOccrAmount().compareTo(glIncomeStatementOld.getAmount())!=0 ||
                glIncomeStatementHist.getAccumulatedYear().compareTo(glIncomeStatementOld.getBalance())!=0){
            insertHistCheckResult(glIncomeStatementOld,glIncomeStatementHist, glIncomeStatementCheckResults);
        }
    }

    /**
     * Same check as checkMap1, applied to a regular non-daily history row.
     */
    public void checkMap2(GlIncomeStatementOld glIncomeStatementOld, GlMonthIncomeStatHist glMonthIncomeStatHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        if(glMonthIncomeStatHist.getCurrentOccrAmount().compareTo(glIncomeStatementOld.getAmount())!=0 ||
                glMonthIncomeStatHist.getAccumulatedYear().compareTo(glIncomeStatementOld.getBalance())!=0){
            insertMonthHistCheckResult(glIncomeStatementOld,glMonthIncomeStatHist, glIncomeStatementCheckResults);
        }
    }

    /**
     * Same check as checkMap1, applied to a daily multi-currency history row.
     */
    public void checkMap3(GlIncomeStatementOld glIncomeStatementOld, MulGlIncomeStatHist mulGlIncomeStatHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        if(mulGlIncomeStatHist.getCurrentOccrAmount().compareTo(glIncomeStatementOld.getAmount())!=0 ||
                mulGlIncomeStatHist.getAccumulatedYear().compareTo(glIncomeStatementOld.getBalance())!=0){
            insertMulHistCheckResult(glIncomeStatementOld,mulGlIncomeStatHist, glIncomeStatementCheckResults);
        }
    }

    /**
     * Same check as checkMap1, applied to a non-daily multi-currency history row.
     */
    public void checkMap4(GlIncomeStatementOld glIncomeStatementOld, MulGlMonthIncomeHist mulGlMonthIncomeHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        if(mulGlMonthIncomeHist.getCurrentOccrAmount().compareTo(glIncomeStatementOld.getAmount())!=0 ||
                mulGlMonthIncomeHist.getAccumulatedYear().compareTo(glIncomeStatementOld.getBalance())!=0){
            insertMulMonthHistCheckResult(glIncomeStatementOld,mulGlMonthIncomeHist, glIncomeStatementCheckResults);
        }
    }

    /**
     * Builds a result for a regular daily pair in which either side may be null. Each difference
     * is the statement value minus the history value, and a missing side counts as zero. For
     * example, statement 100/500 against history 80/500 gives diffAmount 20 and diffBalance 0.
     */
    public void insertHistCheckResult(GlIncomeStatementOld glIncomeStatementOld, GlIncomeStatementHist glIncomeStatementHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        GlIncomeStatementCheckResult glIncomeStatementCheckResult = insertMap0CheckResult(glIncomeStatementOld);

        // A null branch means insertMap0CheckResult had no statement row, so the identifying
        // fields come from the history row. Frequency is fixed to "DL" because this table has only
        // daily rows.
        if(BusiUtil.isNull(glIncomeStatementCheckResult.getBranch())){
            //日期
            glIncomeStatementCheckResult.setReportDate(glIncomeStatementHist.getReportDate());
            //频率
            glIncomeStatementCheckResult.setReportFreq(FREQ_DL);
            //币种
            glIncomeStatementCheckResult.setCcy(glIncomeStatementHist.getCcy());
            //机构码
            glIncomeStatementCheckResult.setBranch(glIncomeStatementHist.getBranch());
            //科目号
            glIncomeStatementCheckResult.setProjectNo(glIncomeStatementHist.getGlCode());
            //科目名称
            glIncomeStatementCheckResult.setProjectName(glIncomeStatementHist.getSubjectDesc());
        }

        // The statement side fills the target values, and a missing statement row counts as zero.
        if(BusiUtil.isNull(glIncomeStatementOld)){
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setTargetValue(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(glIncomeStatementOld.getAmount());
            //余额
            glIncomeStatementCheckResult.setTargetValue(glIncomeStatementOld.getBalance());
        }
        // The history side fills the actual values, and a missing history row counts as zero, so
        // the difference equals the statement value.
        if(BusiUtil.isNull(glIncomeStatementHist)){
            //发生额
            glIncomeStatementCheckResult.setAmount(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setBalance(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setAmount(glIncomeStatementHist.getCurrentOccrAmount());
            //余额
            glIncomeStatementCheckResult.setBalance(glIncomeStatementHist.getAccumulatedYear());
        }
        //发生额差异
        glIncomeStatementCheckResult.setDiffAmount(glIncomeStatementCheckResult.getTargetValueCtd().subtract(glIncomeStatementCheckResult.getAmount()));
        //余额差异
        glIncomeStatementCheckResult.setDiffBalance(glIncomeStatementCheckResult.getTargetValue().subtract(glIncomeStatementCheckResult.getBalance()));
        glIncomeStatementCheckResults.add(glIncomeStatementCheckResult);
    }

    /**
     * Same as insertHistCheckResult for regular non-daily rows, except that with no statement row
     * the frequency is copied from the history row instead of being fixed to "DL".
     */
    public void insertMonthHistCheckResult(GlIncomeStatementOld glIncomeStatementOld, GlMonthIncomeStatHist glMonthIncomeStatHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        GlIncomeStatementCheckResult glIncomeStatementCheckResult = insertMap0CheckResult(glIncomeStatementOld);
        // The history row supplies the identifying fields only when no statement row was given.
        if(BusiUtil.isNull(glIncomeStatementCheckResult.getBranch())){
            //日期
            glIncomeStatementCheckResult.setReportDate(glMonthIncomeStatHist.getReportDate());
            //频率
            glIncomeStatementCheckResult.setReportFreq(glMonthIncomeStatHist.getReportFreq());
            //币种
            glIncomeStatementCheckResult.setCcy(glMonthIncomeStatHist.getCcy());
            //机构码
            glIncomeStatementCheckResult.setBranch(glMonthIncomeStatHist.getBranch());
            //科目号
            glIncomeStatementCheckResult.setProjectNo(glMonthIncomeStatHist.getGlCode());
            //科目名称
            glIncomeStatementCheckResult.setProjectName(glMonthIncomeStatHist.getSubjectDesc());
        }

        // The target values come from the statement row, or zero when it is absent.
        if(BusiUtil.isNull(glIncomeStatementOld)){
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setTargetValue(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(glIncomeStatementOld.getAmount());
            //余额
            glIncomeStatementCheckResult.setTargetValue(glIncomeStatementOld.getBalance());
        }
        // The actual values come from the history row, or zero when it is absent.
        if(BusiUtil.isNull(glMonthIncomeStatHist)){
            //发生额
            glIncomeStatementCheckResult.setAmount(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setBalance(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setAmount(glMonthIncomeStatHist.getCurrentOccrAmount());
            //余额
            glIncomeStatementCheckResult.setBalance(glMonthIncomeStatHist.getAccumulatedYear());
        }

        //发生额差异
        glIncomeStatementCheckResult.setDiffAmount(glIncomeStatementCheckResult.getTargetValueCtd().subtract(glIncomeStatementCheckResult.getAmount()));
        //余额差异
        glIncomeStatementCheckResult.setDiffBalance(glIncomeStatementCheckResult.getTargetValue().subtract(glIncomeStatementCheckResult.getBalance()));
        glIncomeStatementCheckResults.add(glIncomeStatementCheckResult);
    }

    /**
     * Same as insertHistCheckResult for daily multi-currency rows. Here actual values are set
     * before target values, which is safe because both are set before the differences are
     * computed.
     */
    public void insertMulHistCheckResult(GlIncomeStatementOld glIncomeStatementOld, MulGlIncomeStatHist mulGlIncomeStatHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        GlIncomeStatementCheckResult glIncomeStatementCheckResult = insertMap0CheckResult(glIncomeStatementOld);
        // With no statement row, the history row's business unit is written into the currency
        // field and the frequency is fixed to "DL".
        if(BusiUtil.isNull(glIncomeStatementCheckResult.getBranch())){
            //日期
            glIncomeStatementCheckResult.setReportDate(mulGlIncomeStatHist.getReportDate());
            //频率
            glIncomeStatementCheckResult.setReportFreq(FREQ_DL);
            //币种
            glIncomeStatementCheckResult.setCcy(mulGlIncomeStatHist.getBusinessUnit());
            //机构码
            glIncomeStatementCheckResult.setBranch(mulGlIncomeStatHist.getBranch());
            //科目号
            glIncomeStatementCheckResult.setProjectNo(mulGlIncomeStatHist.getGlCode());
            //科目名称
            glIncomeStatementCheckResult.setProjectName(mulGlIncomeStatHist.getSubjectDesc());
        }
        // A missing history row counts as zero on the actual side.
        if(BusiUtil.isNull(mulGlIncomeStatHist)){
            //发生额
            glIncomeStatementCheckResult.setAmount(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setBalance(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setAmount(mulGlIncomeStatHist.getCurrentOccrAmount());
            //余额
            glIncomeStatementCheckResult.setBalance(mulGlIncomeStatHist.getAccumulatedYear());
        }
        // A missing statement row counts as zero on the target side.
        if(BusiUtil.isNull(glIncomeStatementOld)){
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setTargetValue(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(glIncomeStatementOld.getAmount());
            //余额
            glIncomeStatementCheckResult.setTargetValue(glIncomeStatementOld.getBalance());
        }
        //发生额差异
        glIncomeStatementCheckResult.setDiffAmount(glIncomeStatementCheckResult.getTargetValueCtd().subtract(glIncomeStatementCheckResult.getAmount()));
        //余额差异
        glIncomeStatementCheckResult.setDiffBalance(glIncomeStatementCheckResult.getTargetValue().subtract(glIncomeStatementCheckResult.getBalance()));
        glIncomeStatementCheckResults.add(glIncomeStatementCheckResult);
    }

    /**
     * Same as insertMonthHistCheckResult for non-daily multi-currency rows, with the business unit
     * taking the currency's place.
     */
    public void insertMulMonthHistCheckResult(GlIncomeStatementOld glIncomeStatementOld, MulGlMonthIncomeHist mulGlMonthIncomeHist, List<GlIncomeStatementCheckResult> glIncomeStatementCheckResults) {
        GlIncomeStatementCheckResult glIncomeStatementCheckResult = insertMap0CheckResult(glIncomeStatementOld);
        // Identifying fields come from the history row only when no statement row was given;
        // frequency is copied from that row.
        if(BusiUtil.isNull(glIncomeStatementCheckResult.getBranch())){
            //日期
            glIncomeStatementCheckResult.setReportDate(mulGlMonthIncomeHist.getReportDate());
            //频率
            glIncomeStatementCheckResult.setReportFreq(mulGlMonthIncomeHist.getReportFreq());
            //币种
            glIncomeStatementCheckResult.setCcy(mulGlMonthIncomeHist.getBusinessUnit());
            //机构码
            glIncomeStatementCheckResult.setBranch(mulGlMonthIncomeHist.getBranch());
            //科目号
            glIncomeStatementCheckResult.setProjectNo(mulGlMonthIncomeHist.getGlCode());
            //科目名称
            glIncomeStatementCheckResult.setProjectName(mulGlMonthIncomeHist.getSubjectDesc());
        }
        // A missing history row counts as zero on the actual side.
        if(BusiUtil.isNull(mulGlMonthIncomeHist)){
            //发生额
            glIncomeStatementCheckResult.setAmount(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setBalance(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setAmount(mulGlMonthIncomeHist.getCurrentOccrAmount());
            //余额
            glIncomeStatementCheckResult.setBalance(mulGlMonthIncomeHist.getAccumulatedYear());
        }
        // A missing statement row counts as zero on the target side.
        if(BusiUtil.isNull(glIncomeStatementOld)){
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(new BigDecimal(0));
            //余额
            glIncomeStatementCheckResult.setTargetValue(new BigDecimal(0));
        }else{
            //发生额
            glIncomeStatementCheckResult.setTargetValueCtd(glIncomeStatementOld.getAmount());
            //余额
            glIncomeStatementCheckResult.setTargetValue(glIncomeStatementOld.getBalance());
        }
        //发生额差异
        glIncomeStatementCheckResult.setDiffAmount(glIncomeStatementCheckResult.getTargetValueCtd().subtract(glIncomeStatementCheckResult.getAmount()));
        //余额差异
        glIncomeStatementCheckResult.setDiffBalance(glIncomeStatementCheckResult.getTargetValue().subtract(glIncomeStatementCheckResult.getBalance()));
        glIncomeStatementCheckResults.add(glIncomeStatementCheckResult);
    }

    //利润表校验结果0
    public GlIncomeStatementCheckResult insertMap0CheckResult(GlIncomeStatementOld glIncomeStatementOld) {
        // Creates a result with its sequence id, check time and report type set. Identifying
        // fields are copied only from a non-null statement row, so when the row is null the branch
        // stays unset, which tells each insert method to fill those fields from the history row.
        GlIncomeStatementCheckResult glIncomeStatementCheckResult = new GlIncomeStatementCheckResult();
        //序号
        glIncomeStatementCheckResult.setGlIndexId( GlSequences.getGlIncomeStatementCheckResultSeq());
        //对账日期
        glIncomeStatementCheckResult.setCheckDate(new Date());
        //报表代码
        glIncomeStatementCheckResult.setReportType(REPORT_TYPE);

        // With a statement row present, its identifying fields take precedence, and the history
        // row's fields are not used.
        if(BusiUtil.isNotNull(glIncomeStatementOld)){
            //日期
            glIncomeStatementCheckResult.setReportDate(glIncomeStatementOld.getReportDate());
            //频率
            glIncomeStatementCheckResult.setReportFreq(glIncomeStatementOld.getReportFreq());
            //币种
            glIncomeStatementCheckResult.setCcy(glIncomeStatementOld.getCcy());
            //机构码
            glIncomeStatementCheckResult.setBranch(glIncomeStatementOld.getBranch());
            //科目号
            glIncomeStatementCheckResult.setProjectNo(glIncomeStatementOld.getProjectNo());
            //科目名称
            glIncomeStatementCheckResult.setProjectName(glIncomeStatementOld.getProjectName());
        }
        // Amounts and differences are left unset here; the calling insert method fills them.
        return glIncomeStatementCheckResult;
    }
}
