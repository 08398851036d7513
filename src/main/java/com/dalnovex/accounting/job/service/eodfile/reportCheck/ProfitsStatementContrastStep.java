/*
 * Reconciles profit statement figures for each branch in a batch chunk. Rows from an old statement
 * table, read for the system's last run date, are compared with four history tables, split by
 * daily versus periodic frequency and by currency versus business unit. writeChunk drives the
 * flow: it loads the old rows per branch, merges that branch's history rows into keyed maps,
 * matches each old row by a composite string key, and then scans the history maps for keys no old
 * row claimed. The checkMap methods compare amount and balance, and the insert…CheckResult methods
 * build one result row per mismatch or gap, each starting from insertMap0CheckResult. All results
 * of a chunk are written in a single batch insert at the end.
 */
package com.dalnovex.accounting.job.service.eodfile.reportCheck;

import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlMonthProfitsStaHist;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementCheckResult;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementHist;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementOld;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlMonthProfitsHist;
import com.dalnovex.accounting.dbmodel.MulGlProfitsStatementHist;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.GlMonthProfitsStaHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProfitsStatementHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthProfitsHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlProfitsStatementHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.report.api.ProfitsStatementCheckResultService;
import com.dalnovex.accounting.report.dao.GlProfitsStatementCheckResultDao;
import com.dalnovex.accounting.report.dao.GlProfitsStatementOldDao;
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
 * 数据校验
 */
@Service("profitsStatementContrastStep")
public class ProfitsStatementContrastStep extends BaseSegmentStep<GlFmBranch,GlFmBranch> {
    private static final Logger log = LoggerFactory.getLogger(ProfitsStatementContrastStep.class);
    /**
     * Report frequency value that marks an old row as daily. Such rows go to the daily history
     * maps, and their keys in oldMap carry this value as a suffix, so they never collide with
     * periodic keys.
     */
    private static final String FREQ_DL = "DL";
    /**
     * Written into reportType on every result row built by insertMap0CheckResult, so all rows from
     * this step share this type.
     */
    private static final String REPORT_TYPE = "2";

    /**
     * Daily history source for currency rows, read through getHistMap.
     */
    @Resource
    private GlProfitsStatementHistDao glProfitsStatementHistDao;

    /**
     * Periodic history source for currency rows, read through getMonthHistMap.
     */
    @Resource
    private GlMonthProfitsStaHistDao glMonthProfitsStaHistDao;

    /**
     * Daily history source for rows whose ccy field holds a business unit, read through
     * getMulHistMap.
     */
    @Resource
    private MulGlProfitsStatementHistDao mulGlProfitsStatementHistDao;

    /**
     * Periodic counterpart of the business unit history, read through getMulMonthHistMap.
     */
    @Resource
    private MulGlMonthProfitsHistDao mulGlMonthProfitsHistDao;

    /**
     * Supplies the business unit codes that decide which of the four comparisons an old row goes
     * to.
     */
    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;

    @Resource
    private ProfitsStatementCheckResultService profitsStatementCheckResultService;

    /**
     * Source of the old statement rows, queried per branch and report date.
     */
    @Resource
    private GlProfitsStatementOldDao glProfitsStatementOldDao;

    /**
     * Gives the system record whose last run date is the report date for every query in a chunk.
     */
    @Resource
    private GlSystemDao glSystemDao;

    /**
     * Receives the whole chunk's results in one batch insert.
     */
    @Resource
    private GlProfitsStatementCheckResultDao glProfitsStatementCheckResultDao;

    /**
     * 分段处理
     *
     * @param batchContext 批量信息
     * @param item   分段列表
     */
    @Override
    public void writeChunk(StepContext batchContext, List<GlFmBranch>item) {
        // Holds the keys of old rows seen anywhere in this chunk; the final loops use it to find
        // history rows that no old row matched. Daily keys are stored with a "_DL" suffix, while
        // periodic keys already end in the frequency.
        Map<String,GlProfitsStatementOld>oldMap=new HashMap<>();
        // These four maps gather history rows across all branches of the chunk, so later branches
        // add to them rather than replace them. If two rows share a key, the later put wins.
        Map<String,GlProfitsStatementHist>histMap=new HashMap<>();
        Map<String,GlMonthProfitsStaHist>monthHistMap=new HashMap<>();
        Map<String,MulGlProfitsStatementHist>mulHistMap=new HashMap<>();
        Map<String,MulGlMonthProfitsHist>mulMonthHistMap=new HashMap<>();
        // The last run date, not today's date, is the report date compared for every branch.
        // checkDate on each result is set separately to the current time.
        GlSystem glSystem=glSystemDao.getDate();
        Date reportDatePo=glSystem.getLastRunDate();
        String branch=new String();
        List<GlProfitsStatementCheckResult>glProfitsStatementCheckResults=new ArrayList<>();
        // An empty probe is passed to selectList, and the resulting codes are compared against
        // each old row's ccy. A ccy equal to a business unit code routes the row to the Mul
        // tables.
        List<GlBusinessUnit>glBusinessUnits=glBusinessUnitDao.selectList(new GlBusinessUnit());
        List<String>glBusinessUnitList=glBusinessUnits.stream().map(GlBusinessUnit::getBusinessUnit).collect(Collectors.toList());
        for(GlFmBranch glFmBranch:item){
            branch=glFmBranch.getBranch();
            //根据branch查询旧表数据，有数据时再查询各历史表并构建map
            List<GlProfitsStatementOld>glProfitsStatementOldList=glProfitsStatementOldDao.selectByBranch(glFmBranch.getBranch(),reportDatePo);
            // History maps are loaded only when the branch has old rows. A branch without old rows
            // is skipped entirely, so its history rows are never reported as absent from the old
            // table.
            if(BusiUtil.isNotNull(glProfitsStatementOldList)){
                histMap.putAll(getHistMap(reportDatePo,branch));
                monthHistMap.putAll(getMonthHistMap(reportDatePo,branch));
                mulHistMap.putAll(getMulHistMap(reportDatePo,branch));
                mulMonthHistMap.putAll(getMulMonthHistMap(reportDatePo,branch));
            }
            else {
                continue;
            }
            //遍历旧表数据
            for(GlProfitsStatementOld glProfitsStatementOld:glProfitsStatementOldList) {
                // The four conditions cover every pairing of daily or not with business unit or
                // not, so each old row goes through exactly one branch and is given exactly one
                // key in oldMap.
                if (FREQ_DL.equals(glProfitsStatementOld.getReportFreq())&&!glBusinessUnitList.contains(glProfitsStatementOld.getCcy())) {
                    // This key must be built exactly like the one in getHistMap or getMulHistMap: report
                    // date, branch, ccy or business unit, and project number, joined by "_". If
                    // either side changes, nothing matches, and every row is reported twice, once
                    // as missing from history and once as missing from the old table.
                    String key=glProfitsStatementOld.getReportDate()+"_"+glProfitsStatementOld.getBranch()+"_"+glProfitsStatementOld.getCcy()
                            +"_"+glProfitsStatementOld.getProjectNo();
                    // Example: with base key <date>_<branch>_<ccy>_<projectNo>, a daily row is
                    // stored as that key plus "_DL", while a row with reportFreq M is stored as
                    // the base key plus "_M". histMap, by contrast, is looked up with the bare
                    // base key.
                    oldMap.put(key+"_DL",glProfitsStatementOld);
                    // A matched pair produces a result only if checkMap1 finds a difference. An
                    // unmatched old row always produces one, with zero history amounts.
                    if(histMap.containsKey(key)){
                        GlProfitsStatementHist glProfitsStatementHist=histMap.get(key);
                        checkMap1(glProfitsStatementOld,glProfitsStatementHist,glProfitsStatementCheckResults);
                    }else {
                        insertHistCheckResult(glProfitsStatementOld,null,glProfitsStatementCheckResults);
                    }
                }
                else if(!FREQ_DL.equals(glProfitsStatementOld.getReportFreq())&&!glBusinessUnitList.contains(glProfitsStatementOld.getCcy())){
                    // For periodic rows the frequency is part of the key, matching the freqType
                    // that getMonthHistMap appends, so monthly and other periodic rows of the same
                    // project stay apart.
                    String key=glProfitsStatementOld.getReportDate()+"_"+glProfitsStatementOld.getBranch()+"_"+glProfitsStatementOld.getCcy()
                            +"_"+glProfitsStatementOld.getProjectNo()+"_"+glProfitsStatementOld.getReportFreq();
                    oldMap.put(key,glProfitsStatementOld);
                    if(monthHistMap.containsKey(key)){
                        GlMonthProfitsStaHist glMonthProfitsStaHist = monthHistMap.get(key);
                        checkMap2(glProfitsStatementOld,glMonthProfitsStaHist,glProfitsStatementCheckResults);
                    }else {
                        insertMonthHistCheckResult(glProfitsStatementOld,null,glProfitsStatementCheckResults);
                    }
                }
                else if(FREQ_DL.equals(glProfitsStatementOld.getReportFreq())&&glBusinessUnitList.contains(glProfitsStatementOld.getCcy())){
                    String key=glProfitsStatementOld.getReportDate()+"_"+glProfitsStatementOld.getBranch()+"_"+glProfitsStatementOld.getCcy()
                            +"_"+glProfitsStatementOld.getProjectNo();
                    oldMap.put(key+"_DL",glProfitsStatementOld);
                    // Business unit rows use the same key layout but look up the Mul daily map,
                    // whose keys are built from the business unit in place of ccy.
                    if(mulHistMap.containsKey(key)){
                        MulGlProfitsStatementHist mulGlProfitsStatementHist=mulHistMap.get(key);
                        checkMap3(glProfitsStatementOld,mulGlProfitsStatementHist,glProfitsStatementCheckResults);
                    }else {
                        insertMulHistCheckResult(glProfitsStatementOld,null,glProfitsStatementCheckResults);
                    }
                }
                else if(!FREQ_DL.equals(glProfitsStatementOld.getReportFreq())&&glBusinessUnitList.contains(glProfitsStatementOld.getCcy())){
                    String key=glProfitsStatementOld.getReportDate()+"_"+glProfitsStatementOld.getBranch()+"_"+glProfitsStatementOld.getCcy()
                            +"_"+glProfitsStatementOld.getProjectNo()+"_"+glProfitsStatementOld.getReportFreq();
                    oldMap.put(key,glProfitsStatementOld);
                    if(mulMonthHistMap.containsKey(key)){
                        MulGlMonthProfitsHist mulGlMonthProfitsHist=mulMonthHistMap.get(key);
                        checkMap4(glProfitsStatementOld,mulGlMonthProfitsHist,glProfitsStatementCheckResults);
                    }else {
                        insertMulMonthHistCheckResult(glProfitsStatementOld,null,glProfitsStatementCheckResults);
                    }
                }
            }
        }
        //遍历各个历史表数据，找到旧表中没有的部分
        for(String key:histMap.keySet()){
            // These scans run only after every branch of the chunk is matched, since oldMap must
            // hold all old keys first. The "_DL" suffix is added back for the daily maps to mirror
            // how daily old rows were stored.
            if(!oldMap.keySet().contains(key+"_DL")){
                // Identity fields and amounts come from the history row. With no old row the
                // targets are zero, so a history amount of 80 yields a diffAmount of -80.
                insertHistCheckResult(oldMap.get(key),histMap.get(key),glProfitsStatementCheckResults);
            }
        }
        for(String key:monthHistMap.keySet()){
            // Periodic keys already carry the frequency, so they are checked against oldMap as
            // they stand. oldMap.get returns null here because the key was just found absent.
            if(!oldMap.keySet().contains(key)){
                insertMonthHistCheckResult(oldMap.get(key),monthHistMap.get(key),glProfitsStatementCheckResults);
            }
        }
        // The Mul maps are scanned the same way, with the daily one again checked under the "_DL"
        // form of its key.
        for(String key:mulHistMap.keySet()){
            if(!oldMap.keySet().contains(key+"_DL")){
                insertMulHistCheckResult(oldMap.get(key),mulHistMap.get(key),glProfitsStatementCheckResults);
            }
        }
        for(String key:mulMonthHistMap.keySet()){
            if(!oldMap.keySet().contains(key)){
                insertMulMonthHistCheckResult(oldMap.get(key),mulMonthHistMap.get(key),glProfitsStatementCheckResults);
            }
        }
        //统一将对比结果入表
        glProfitsStatementCheckResultDao.insertAddBatch(glProfitsStatementCheckResults);


    }

    /**
     * Mul counterpart of getMonthHistMap, keyed by business unit and freqType.
     */
    private Map<String,MulGlMonthProfitsHist> getMulMonthHistMap(Date reportDatePo, String branch) {
        Map<String,MulGlMonthProfitsHist> mulMonthHistMap=new HashMap<>();
        // The probe carries the branch, the run date and year-end flag N, and is passed to
        // selectList as the filter.
        MulGlMonthProfitsHist mulGlMonthProfitsHist = new MulGlMonthProfitsHist();
        mulGlMonthProfitsHist.setBranch(branch);
        mulGlMonthProfitsHist.setReportDate(reportDatePo);
        mulGlMonthProfitsHist.setYearEndFlag("N");
        List<MulGlMonthProfitsHist> mulGlMonthProfitsHists=mulGlMonthProfitsHistDao.selectList(mulGlMonthProfitsHist);
        for (MulGlMonthProfitsHist mulGlMonthProfitsHist1:mulGlMonthProfitsHists){
            // The key puts the business unit where the old table's ccy sits and ends in freqType,
            // matching the key of a periodic old row whose ccy is a business unit.
            String key4 = mulGlMonthProfitsHist1.getReportDate()+"_"+mulGlMonthProfitsHist1.getBranch()+"_"
                    + mulGlMonthProfitsHist1.getBusinessUnit()+"_"+mulGlMonthProfitsHist1.getProjectNo()+"_"+mulGlMonthProfitsHist1.getFreqType();
            mulMonthHistMap.put(key4,mulGlMonthProfitsHist1);
        }
        return mulMonthHistMap;
    }

    /**
     * Mul counterpart of getHistMap, keyed by business unit where getHistMap uses ccy. It excludes
     * year-end rows the same way.
     */
    private Map<String,MulGlProfitsStatementHist> getMulHistMap(Date reportDatePo, String branch) {
        Map<String,MulGlProfitsStatementHist> mulHistMap=new HashMap<>();
        MulGlProfitsStatementHist mulGlProfitsStatementHist=new MulGlProfitsStatementHist();
        mulGlProfitsStatementHist.setBranch(branch);
        mulGlProfitsStatementHist.setReportDate(reportDatePo);
        mulGlProfitsStatementHist.setYearEndFlag("N");
        List<MulGlProfitsStatementHist> mulGlProfitsStatementHists=mulGlProfitsStatementHistDao.selectList(mulGlProfitsStatementHist);
        for(MulGlProfitsStatementHist mulGlProfitsStatementHist1:mulGlProfitsStatementHists){
            // There is no frequency suffix here. Daily old rows look up this map with their bare
            // key, and the "_DL" form exists only in oldMap.
            String key3 = mulGlProfitsStatementHist1.getReportDate()+"_"+mulGlProfitsStatementHist1.getBranch()+"_"
                    + mulGlProfitsStatementHist1.getBusinessUnit()+"_"+mulGlProfitsStatementHist1.getProjectNo();
            // A later row with the same key replaces an earlier one, so only one row per key is
            // compared.
            mulHistMap.put(key3,mulGlProfitsStatementHist1);
        }
        return mulHistMap;
    }

    /**
     * Monthly counterpart of getHistMap. The key ends in freqType so it lines up with the old table's
     * reportFreq, for example a key ending in "_M" when freqType is "M".
     */
    private Map<String,GlMonthProfitsStaHist> getMonthHistMap(Date reportDatePo, String branch) {
        Map<String,GlMonthProfitsStaHist> monthHistMap=new HashMap<>();
        GlMonthProfitsStaHist glMonthProfitsStaHist=new GlMonthProfitsStaHist();
        glMonthProfitsStaHist.setBranch(branch);
        glMonthProfitsStaHist.setReportDate(reportDatePo);
        glMonthProfitsStaHist.setYearEndFlag("N");
        List<GlMonthProfitsStaHist> glMonthProfitsStaHists=glMonthProfitsStaHistDao.selectList(glMonthProfitsStaHist);
        for(GlMonthProfitsStaHist glMonthProfitsStaHist1: glMonthProfitsStaHists){
            // Example: freqType Q gives a key ending in "_Q", which only an old row with
            // reportFreq Q can match.
            String key2 = glMonthProfitsStaHist1.getReportDate()+"_"+ glMonthProfitsStaHist1.getBranch()+"_"
                    + glMonthProfitsStaHist1.getCcy()+"_"+glMonthProfitsStaHist1.getProjectNo()+"_"+glMonthProfitsStaHist1.getFreqType();
            monthHistMap.put(key2,glMonthProfitsStaHist1);
        }
        return monthHistMap;
    }

    /**
     * Loads the branch's daily currency history for the report date and indexes it by report date,
     * branch, ccy and project number joined by "_". writeChunk merges the result into its
     * chunk-wide map.
     */
    public Map<String,GlProfitsStatementHist> getHistMap(Date reportDatePo, String branch){
        Map<String,GlProfitsStatementHist> histMap=new HashMap<>();
        GlProfitsStatementHist glProfitsStatementHist=new GlProfitsStatementHist();
        glProfitsStatementHist.setBranch(branch);
        glProfitsStatementHist.setReportDate(reportDatePo);
        // Flag N keeps year-end rows out, so they are never compared or reported.
        glProfitsStatementHist.setYearEndFlag("N");
        List<GlProfitsStatementHist> glProfitsStatementHists=glProfitsStatementHistDao.selectList(glProfitsStatementHist);
        for(GlProfitsStatementHist glProfitsStatementHist1:glProfitsStatementHists){
            // The report date enters the key as its string form on both sides of the match, so
            // matching depends on the old row producing the same text for the same date.
            String key1 = glProfitsStatementHist1.getReportDate()+"_"+glProfitsStatementHist1.getBranch()+"_"
                    + glProfitsStatementHist1.getCcy()+"_"+glProfitsStatementHist1.getProjectNo();
            histMap.put(key1,glProfitsStatementHist1);
        }
        return  histMap;
    }

    /**
     * Reports a daily currency pair only when amount or balance differs. compareTo ignores scale,
     * so 100.0 and 100.00 count as equal. Amounts and balances on both rows must be non-null, or
     * the comparison throws.
     */
    public void checkMap1(GlProfitsStatementOld glProfitsStatementOld,GlProfitsStatementHist glProfitsStatementHist
            ,List<GlProfitsStatementCheckResult>glProfitsStatementCheckResults){
        if(glProfitsStatementHist.getAmount().compareTo(glProfitsStatementOld.getAmount())!=0||
                glProfitsStatementHist.getBalance().compareTo(glProfitsStatementOld.getBalance())!=0){
            insertHistCheckResult(glProfitsStatementOld,glProfitsStatementHist,glProfitsStatementCheckResults);
        }
    }

    /**
     * Periodic counterpart of checkMap1, with the same scale-insensitive test on amount and
     * balance.
     */
    public void checkMap2(GlProfitsStatementOld glProfitsStatementOld, GlMonthProfitsStaHist glMonthProfitsStaHist
            , List<GlProfitsStatementCheckResult> glProfitsStatementCheckResults){
        if(glMonthProfitsStaHist.getAmount().compareTo(glProfitsStatementOld.getAmount())!=0||
                glMonthProfitsStaHist.getBalance().compareTo(glProfitsStatementOld.getBalance())!=0){
            insertMonthHistCheckResult(glProfitsStatementOld, glMonthProfitsStaHist,glProfitsStatementCheckResults);
        }
    }

    /**
     * Business unit daily counterpart of checkMap1. A pair that matches on both amount and balance
     * adds nothing to the result list.
     */
    public void checkMap3(GlProfitsStatementOld glProfitsStatementOld, MulGlProfitsStatementHist mulGlProfitsStatementHist
            , List<GlProfitsStatementCheckResult> glProfitsStatementCheckResults){
        if(mulGlProfitsStatementHist.getAmount().compareTo(glProfitsStatementOld.getAmount())!=0||
                mulGlProfitsStatementHist.getBalance().compareTo(glProfitsStatementOld.getBalance())!=0){
            insertMulHistCheckResult(glProfitsStatementOld, mulGlProfitsStatementHist,glProfitsStatementCheckResults);
        }
    }

    /**
     * Business unit periodic counterpart of checkMap1, passing its history row on to
     * insertMulMonthHistCheckResult only when a value differs.
     */
    public void checkMap4(GlProfitsStatementOld glProfitsStatementOld, MulGlMonthProfitsHist mulGlMonthProfitsHist
            , List<GlProfitsStatementCheckResult> glProfitsStatementCheckResults){
        if(mulGlMonthProfitsHist.getAmount().compareTo(glProfitsStatementOld.getAmount())!=0||
                mulGlMonthProfitsHist.getBalance().compareTo(glProfitsStatementOld.getBalance())!=0){
            insertMulMonthHistCheckResult(glProfitsStatementOld, mulGlMonthProfitsHist,glProfitsStatementCheckResults);
        }
    }

    /**
     * Builds one result row for a daily currency mismatch or gap; callers pass at least one
     * non-null side. History values fill amount and balance, old values fill the targets, and each
     * absent side counts as zero.
     */
    public void insertHistCheckResult(GlProfitsStatementOld glProfitsStatementOld,GlProfitsStatementHist glProfitsStatementHist,
                                             List<GlProfitsStatementCheckResult> glProfitsStatementCheckResults){
        GlProfitsStatementCheckResult glProfitsStatementCheckResult=insertMap0CheckResult(glProfitsStatementOld);
        // A result with no branch from insertMap0CheckResult means there was no old row. The
        // identity fields are then taken from the history row, with the frequency forced to daily.
        if(BusiUtil.isNull(glProfitsStatementCheckResult.getBranch())){
            glProfitsStatementCheckResult.setReportDate(glProfitsStatementHist.getReportDate());
            glProfitsStatementCheckResult.setReportFreq(FREQ_DL);
            glProfitsStatementCheckResult.setCcy(glProfitsStatementHist.getCcy());
            glProfitsStatementCheckResult.setBranch(glProfitsStatementHist.getBranch());
            glProfitsStatementCheckResult.setProjectNo(glProfitsStatementHist.getProjectNo());
            glProfitsStatementCheckResult.setProjectName(glProfitsStatementHist.getProjectName());
        }
        // Zero is set explicitly for an absent side so the subtraction below never meets null.
        if(BusiUtil.isNull(glProfitsStatementHist)) {
            glProfitsStatementCheckResult.setAmount(new BigDecimal(0));
            glProfitsStatementCheckResult.setBalance(new BigDecimal(0));

        }else {
            glProfitsStatementCheckResult.setAmount(glProfitsStatementHist.getAmount());
            glProfitsStatementCheckResult.setBalance(glProfitsStatementHist.getBalance());

        }
        if(BusiUtil.isNull(glProfitsStatementOld)) {
            glProfitsStatementCheckResult.setTargetValue(new BigDecimal(0));
            glProfitsStatementCheckResult.setTargetValueCtd(new BigDecimal(0));

        }else {
            // The old amount goes to targetValueCtd and the old balance to targetValue. The
            // difference lines pair them with amount and balance in that order.
            glProfitsStatementCheckResult.setTargetValueCtd(glProfitsStatementOld.getAmount());
            glProfitsStatementCheckResult.setTargetValue(glProfitsStatementOld.getBalance());

        }
        // Differences are old minus history: an old amount of 100 against a history amount of 80
        // gives a diffAmount of 20, and with no history row it gives 100.
        glProfitsStatementCheckResult.setDiffAmount(glProfitsStatementCheckResult.getTargetValueCtd().subtract(glProfitsStatementCheckResult.getAmount()));
        glProfitsStatementCheckResult.setDiffBalance(glProfitsStatementCheckResult.getTargetValue().subtract(glProfitsStatementCheckResult.getBalance()));
        glProfitsStatementCheckResults.add(glProfitsStatementCheckResult);
    }

    /**
     * Same as insertHistCheckResult for monthly history, except the frequency comes from the
     * history row's freqType.
     */
    public void insertMonthHistCheckResult(GlProfitsStatementOld glProfitsStatementOld, GlMonthProfitsStaHist glMonthProfitsStaHist,
                                             List<GlProfitsStatementCheckResult> glProfitsStatementCheckResults){
        GlProfitsStatementCheckResult glProfitsStatementCheckResult= insertMap0CheckResult(glProfitsStatementOld);
        // As in the daily case, identity falls back to the history row, but the frequency is taken
        // from its freqType, so a periodic gap keeps its period.
        if(BusiUtil.isNull(glProfitsStatementCheckResult.getBranch())){
            glProfitsStatementCheckResult.setReportDate(glMonthProfitsStaHist.getReportDate());
            glProfitsStatementCheckResult.setReportFreq(glMonthProfitsStaHist.getFreqType());
            glProfitsStatementCheckResult.setCcy(glMonthProfitsStaHist.getCcy());
            glProfitsStatementCheckResult.setBranch(glMonthProfitsStaHist.getBranch());
            glProfitsStatementCheckResult.setProjectNo(glMonthProfitsStaHist.getProjectNo());
            glProfitsStatementCheckResult.setProjectName(glMonthProfitsStaHist.getProjectName());
        }
        // Targets are set before amounts here, unlike in the daily method. The order has no
        // effect, since both are read only by the difference lines.
        if(BusiUtil.isNull(glProfitsStatementOld)) {
            glProfitsStatementCheckResult.setTargetValue(new BigDecimal(0));
            glProfitsStatementCheckResult.setTargetValueCtd(new BigDecimal(0));

        }else {
            glProfitsStatementCheckResult.setTargetValueCtd(glProfitsStatementOld.getAmount());
            glProfitsStatementCheckResult.setTargetValue(glProfitsStatementOld.getBalance());

        }
        if(BusiUtil.isNull(glMonthProfitsStaHist)) {
            glProfitsStatementCheckResult.setAmount(new BigDecimal(0));
            glProfitsStatementCheckResult.setBalance(new BigDecimal(0));

        }else {
            glProfitsStatementCheckResult.setAmount(glMonthProfitsStaHist.getAmount());
            glProfitsStatementCheckResult.setBalance(glMonthProfitsStaHist.getBalance());

        }

        // Example: an old balance of 50 with no history row gives a diffBalance of 50; no old row
        // with a history balance of 50 gives -50.
        glProfitsStatementCheckResult.setDiffAmount(glProfitsStatementCheckResult.getTargetValueCtd().subtract(glProfitsStatementCheckResult.getAmount()));
        glProfitsStatementCheckResult.setDiffBalance(glProfitsStatementCheckResult.getTargetValue().subtract(glProfitsStatementCheckResult.getBalance()));
        glProfitsStatementCheckResults.add(glProfitsStatementCheckResult);
    }

    /**
     * Same as insertHistCheckResult for daily Mul history. The history row's business unit is
     * written into the ccy field.
     */
    public void insertMulHistCheckResult(GlProfitsStatementOld glProfitsStatementOld, MulGlProfitsStatementHist mulGlProfitsStatementHist,
                                             List<GlProfitsStatementCheckResult> glProfitsStatementCheckResults){
        GlProfitsStatementCheckResult glProfitsStatementCheckResult=insertMap0CheckResult(glProfitsStatementOld);
        // Identity falls back to the business unit history row, so a gap row's ccy holds the
        // business unit code, the same field the old rows use for it.
        if(BusiUtil.isNull(glProfitsStatementCheckResult.getBranch())){
            glProfitsStatementCheckResult.setReportDate(mulGlProfitsStatementHist.getReportDate());
            glProfitsStatementCheckResult.setReportFreq(FREQ_DL);
            glProfitsStatementCheckResult.setCcy(mulGlProfitsStatementHist.getBusinessUnit());
            glProfitsStatementCheckResult.setBranch(mulGlProfitsStatementHist.getBranch());
            glProfitsStatementCheckResult.setProjectNo(mulGlProfitsStatementHist.getProjectNo());
            glProfitsStatementCheckResult.setProjectName(mulGlProfitsStatementHist.getProjectName());
        }
        if(BusiUtil.isNull(mulGlProfitsStatementHist)) {
            glProfitsStatementCheckResult.setAmount(new BigDecimal(0));
            glProfitsStatementCheckResult.setBalance(new BigDecimal(0));

        }else {
            glProfitsStatementCheckResult.setAmount(mulGlProfitsStatementHist.getAmount());
            glProfitsStatementCheckResult.setBalance(mulGlProfitsStatementHist.getBalance());

        }
        if(BusiUtil.isNull(glProfitsStatementOld)) {
            glProfitsStatementCheckResult.setTargetValue(new BigDecimal(0));
            glProfitsStatementCheckResult.setTargetValueCtd(new BigDecimal(0));

        }else {
            glProfitsStatementCheckResult.setTargetValueCtd(glProfitsStatementOld.getAmount());
            glProfitsStatementCheckResult.setTargetValue(glProfitsStatementOld.getBalance());
        }
        // These are the same old-minus-history differences as in the daily currency method, with
        // zero standing in for an absent side.
        glProfitsStatementCheckResult.setDiffAmount(glProfitsStatementCheckResult.getTargetValueCtd().subtract(glProfitsStatementCheckResult.getAmount()));
        glProfitsStatementCheckResult.setDiffBalance(glProfitsStatementCheckResult.getTargetValue().subtract(glProfitsStatementCheckResult.getBalance()));
        glProfitsStatementCheckResults.add(glProfitsStatementCheckResult);
    }

    /**
     * Same as insertMulHistCheckResult for monthly Mul history, taking the frequency from freqType.
     */
    public void insertMulMonthHistCheckResult(GlProfitsStatementOld glProfitsStatementOld, MulGlMonthProfitsHist mulGlMonthProfitsHist,
                                             List<GlProfitsStatementCheckResult> glProfitsStatementCheckResults){
        GlProfitsStatementCheckResult glProfitsStatementCheckResult=insertMap0CheckResult(glProfitsStatementOld);
        // The frequency comes from freqType, the same value that ends the map key this row was
        // found under.
        if(BusiUtil.isNull(glProfitsStatementCheckResult.getBranch())){
            glProfitsStatementCheckResult.setReportDate(mulGlMonthProfitsHist.getReportDate());
            glProfitsStatementCheckResult.setReportFreq(mulGlMonthProfitsHist.getFreqType());
            glProfitsStatementCheckResult.setCcy(mulGlMonthProfitsHist.getBusinessUnit());
            glProfitsStatementCheckResult.setBranch(mulGlMonthProfitsHist.getBranch());
            glProfitsStatementCheckResult.setProjectNo(mulGlMonthProfitsHist.getProjectNo());
            glProfitsStatementCheckResult.setProjectName(mulGlMonthProfitsHist.getProjectName());
        }
        if(BusiUtil.isNull(mulGlMonthProfitsHist)) {
            glProfitsStatementCheckResult.setAmount(new BigDecimal(0));
            glProfitsStatementCheckResult.setBalance(new BigDecimal(0));

        }else {
            glProfitsStatementCheckResult.setAmount(mulGlMonthProfitsHist.getAmount());
            glProfitsStatementCheckResult.setBalance(mulGlMonthProfitsHist.getBalance());

        }
        if(BusiUtil.isNull(glProfitsStatementOld)) {
            glProfitsStatementCheckResult.setTargetValue(new BigDecimal(0));
            glProfitsStatementCheckResult.setTargetValueCtd(new BigDecimal(0));

        }else {
            glProfitsStatementCheckResult.setTargetValueCtd(glProfitsStatementOld.getAmount());
            glProfitsStatementCheckResult.setTargetValue(glProfitsStatementOld.getBalance());

        }
        glProfitsStatementCheckResult.setDiffAmount(glProfitsStatementCheckResult.getTargetValueCtd().subtract(glProfitsStatementCheckResult.getAmount()));
        glProfitsStatementCheckResult.setDiffBalance(glProfitsStatementCheckResult.getTargetValue().subtract(glProfitsStatementCheckResult.getBalance()));
        glProfitsStatementCheckResults.add(glProfitsStatementCheckResult);
    }

    /**
     * Starts every result row with a fresh id from the check result sequence, the report type, and
     * the current time as check date. Identity fields are copied only from a non-null old row.
     * Otherwise the branch stays unset, which is the signal the insert methods test to fill the
     * fields from the history row.
     */
    public GlProfitsStatementCheckResult insertMap0CheckResult(GlProfitsStatementOld glProfitsStatementOld){
        GlProfitsStatementCheckResult glProfitsStatementCheckResult=new GlProfitsStatementCheckResult();
        // Each call draws a new sequence value, so even two results for the same key get distinct
        // ids.
        glProfitsStatementCheckResult.setGlIndexId(GlSequences.getGlProfitsStatementCheckResultSeq());
        glProfitsStatementCheckResult.setReportType(REPORT_TYPE);
        glProfitsStatementCheckResult.setCheckDate(new Date());
        if(BusiUtil.isNotNull(glProfitsStatementOld)){
            glProfitsStatementCheckResult.setReportDate(glProfitsStatementOld.getReportDate());
            glProfitsStatementCheckResult.setReportFreq(glProfitsStatementOld.getReportFreq());
            glProfitsStatementCheckResult.setCcy(glProfitsStatementOld.getCcy());
            glProfitsStatementCheckResult.setBranch(glProfitsStatementOld.getBranch());
            glProfitsStatementCheckResult.setProjectNo(glProfitsStatementOld.getProjectNo());
            glProfitsStatementCheckResult.setProjectName(glProfitsStatementOld.getProjectName());
        }
        return glProfitsStatementCheckResult;
    }
}
