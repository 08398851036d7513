/*
 * Reconciles, for the branches of one batch chunk, the business situation report rows of the
 * system's last run date against four detail tables, and queues a check result for each mismatch
 * it finds. Two tests route each report row: whether its frequency is daily, and whether its
 * currency field holds a known business unit code. The row goes to one of four detail maps built
 * by the get…Map loaders, and the matching checkMap method compares it there field by field.
 * Reverse passes then walk each detail map and record non-zero detail rows that no report row
 * claimed, using the keys gathered in oldMap. Every result is built by insertMap0CheckResult plus
 * one of four insert…CheckResult methods, collected in one list, and written by a single batch
 * insert at the end of writeChunk.
 */
package com.dalnovex.accounting.job.service.eodfile.reportCheck;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationCheckResult;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationHist;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationOld;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlMonthSituationHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlBusinessSituationHist;
import com.dalnovex.accounting.dbmodel.MulGlMonthSituationHist;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessSituationHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.GlMonthSituationHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlBusinessSituationHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthSituationHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.report.api.BusinessSituationCheckResultService;
import com.dalnovex.accounting.report.dao.GlBusinessSituationCheckResultDao;
import com.dalnovex.accounting.report.dao.GlBusinessSituationOldDao;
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
 * Registered as a Spring bean under this name. As a BaseSegmentStep over GlFmBranch it receives
 * branches in chunks through writeChunk. All working state of a run lives in local variables of
 * that method, so separate chunks share only the injected DAOs and services.
 */
@Service("businessSituationContrastStep")
public class BusinessSituationContrastStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static final Logger log = LoggerFactory.getLogger(BusinessSituationContrastStep.class);

    /**
     * Frequency code of daily report rows. It decides between the daily detail tables, whose keys
     * carry no frequency, and the periodic ones, whose keys do. It is also written as the
     * frequency of results built from a daily detail row alone.
     */
    private static final String FREQ_DL = "DL";

    /**
     * Report type stamped on every check result created by insertMap0CheckResult.
     */
    private static final String REPORT_TYPE = "5";

    // 明细表
    @Resource
    private GlBusinessSituationHistDao glBusinessSituationHistDao;
    /**
     * Periodic detail rows for plain currencies; the frequency is the last part of their map key.
     */
    @Resource
    private GlMonthSituationHistDao glMonthSituationHistDao;
    /**
     * Daily detail rows indexed by business unit in place of currency.
     */
    @Resource
    private MulGlBusinessSituationHistDao mulGlBusinessSituationHistDao;
    /**
     * Periodic detail rows indexed by business unit and frequency.
     */
    @Resource
    private MulGlMonthSituationHistDao mulGlMonthSituationHistDao;

    /**
     * Source of the business unit codes that tell whether a report row's currency field actually
     * holds a business unit.
     */
    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;

    // 报表结果对账结果表
    @Resource
    private BusinessSituationCheckResultService businessSituationCheckResultService;
    /**
     * Supplies the report rows of one branch and date; these rows drive the forward comparison.
     */
    @Resource
    private GlBusinessSituationOldDao glBusinessSituationOldDao;
    /**
     * Supplies the last run date that serves as the report date for every query in the chunk.
     */
    @Resource
    private GlSystemDao glSystemDao;

    // 报表核对结果对账结果表
    @Resource
    private GlBusinessSituationCheckResultDao glBusinessSituationCheckResultDao;

    /**
     * Works in three phases over one chunk. First, a forward pass per branch compares each report
     * row with its detail row. Second, four reverse passes look for detail rows that have no
     * report row. Third, one batch insert writes the results. The reverse passes must wait until
     * the forward pass has covered all branches, because they rely on oldMap holding every key a
     * report row produced. If a branch appears twice in a chunk, its report rows are compared
     * twice and each mismatch is recorded twice.
     */
    @Override
    public void writeChunk(StepContext batchContext, List<GlFmBranch> item) {

        // Keys of all report rows handled in this chunk. Only the reverse passes read it, to tell
        // claimed detail rows from unclaimed ones. All four passes share it.
        Map<String, GlBusinessSituationOld> oldMap = new HashMap<>();
        // The detail maps gather rows from every branch in the chunk that has report rows. A
        // branch without report rows never loads its details, so its detail rows are neither
        // compared nor reported as extra.
        Map<String, GlBusinessSituationHist> histMap = new HashMap<>();
        Map<String, GlMonthSituationHist> monthHistMap = new HashMap<>();
        Map<String, MulGlBusinessSituationHist> mulHistMap = new HashMap<>();
        Map<String, MulGlMonthSituationHist> mulMonthHistMap = new HashMap<>();

        // 系统日期
        GlSystem glSystem = glSystemDao.getDate();
        // Report rows and detail rows are all queried with this one date, so every branch in the
        // chunk is checked for the same day.
        Date reportDatePo = glSystem.getLastRunDate();

        String branch = new String();

        // Results of all branches accumulate here and are written only at the end of the method.
        // An exception before that point means nothing from this chunk is inserted.
        List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults = new ArrayList<>();
        // 查询全部业务单元
        GlBusinessUnit businessUnit = new GlBusinessUnit();
        // Loaded once per chunk and reduced to a list of codes. A contains check on that list
        // routes every report row below.
        List<GlBusinessUnit> glBusinessUnits = glBusinessUnitDao.selectList(businessUnit);
        // stream()流
        List<String> glBusinessUnitList = glBusinessUnits.stream().map(GlBusinessUnit::getBusinessUnit).collect(Collectors.toList());

        // 按照机构分发
        for (GlFmBranch glFmBranch : item) {

            branch = glFmBranch.getBranch();


            // 报表结果中历史记录
            List<GlBusinessSituationOld> glBusinessSituationOldList = glBusinessSituationOldDao.selectByBranch(branch,
                    reportDatePo);

            // When BusiUtil.isNotNull rejects the list, the branch is skipped entirely, including
            // the loading of its detail maps.
            if (BusiUtil.isNotNull(glBusinessSituationOldList)) {

                // 各机构的明细累积在同一组map中，键中含机构
                histMap.putAll(getHistMap(reportDatePo, branch));

                // Detail keys include the branch, so merging several branches into one map cannot
                // overwrite another branch's rows.
                monthHistMap.putAll(getMonthHistMap(reportDatePo, branch));

                // 多业务单元
                mulHistMap.putAll(getMulHistMap(reportDatePo, branch));

                // After this line all four maps hold the branch's details, and the loop below
                // routes each report row. A frequency of DL with a plain currency goes to histMap,
                // and a frequency of DL with a business unit code goes to mulHistMap. Any other
                // frequency goes to monthHistMap or mulMonthHistMap. A null frequency counts as
                // non-daily. The four conditions cover every combination, so each row takes
                // exactly one branch.
                mulMonthHistMap.putAll(getMulMonthHistMap(reportDatePo, branch));

                // 遍历报表结果
                for (GlBusinessSituationOld glBusinessSituationOld : glBusinessSituationOldList) {


                    // 日类币种为非多币种 业务单元表中没有记录的币种时
                    if (FREQ_DL.equals(glBusinessSituationOld.getReportFreq())
                            && !glBusinessUnitList.contains(glBusinessSituationOld.getCcy())) {

                        // 拼凑现送报表和比对规则的关联字段
                        String key = glBusinessSituationOld.getReportDate() + "_" + glBusinessSituationOld.getBranch()
                                + "_" + glBusinessSituationOld.getCcy() + "_" + glBusinessSituationOld.getGlCode();
                        // Daily keys carry no frequency, so the "_DL" suffix is added only inside
                        // oldMap. The reverse passes for histMap and mulHistMap must therefore look up key
                        // + "_DL", while monthHistMap and mulMonthHistMap keys already end in the frequency and are
                        // looked up as they are. If two report rows share a key, both are still
                        // compared, but oldMap keeps only the last one.
                        oldMap.put(key + "_DL", glBusinessSituationOld);

                        // 比对对象存在
                        if (histMap.containsKey(key)) {

                            // 取到比对对象
                            GlBusinessSituationHist histFromMap = histMap.get(key);

                            // 开始比对
                            checkMap1(glBusinessSituationOld, histFromMap, glBusinessSituationCheckResults);

                        } else {

                            // 不存在
                            insertHistCheckResult(glBusinessSituationOld, null, glBusinessSituationCheckResults);
                        }

                    } else if (!FREQ_DL.equals(glBusinessSituationOld.getReportFreq())
                            && !glBusinessUnitList.contains(glBusinessSituationOld.getCcy())) {

                        // 非DL币种
                        String key = glBusinessSituationOld.getReportDate() + "_" + glBusinessSituationOld.getBranch()
                                + "_" + glBusinessSituationOld.getCcy() + "_" + glBusinessSituationOld.getGlCode() + "_"
                                + glBusinessSituationOld.getReportFreq();
                        // With frequency F the key ends in _F, the same layout getMonthHistMap
                        // builds. The same string therefore serves the lookup here and the reverse
                        // pass, with no suffix needed.
                        oldMap.put(key, glBusinessSituationOld);

                        // 比对对象存在
                        if (monthHistMap.containsKey(key)) {
                            // 取到比对对象
                            GlMonthSituationHist monthHistFromMap = monthHistMap.get(key);
                            // 开始比对
                            checkMap2(glBusinessSituationOld, monthHistFromMap, glBusinessSituationCheckResults);

                        } else {

                            // 不存在
                            insertMonthHistCheckResult(glBusinessSituationOld, null, glBusinessSituationCheckResults);

                        }



                        // 是日类币种有业务单元
                    } else if (FREQ_DL.equals(glBusinessSituationOld.getReportFreq())
                            && glBusinessUnitList.contains(glBusinessSituationOld.getCcy())) {

                        // For these rows the report currency holds a business unit code. It is
                        // matched against the business unit of the detail row in getMulHistMap.
                        String key = glBusinessSituationOld.getReportDate() + "_" + glBusinessSituationOld.getBranch() + "_"
                                + glBusinessSituationOld.getCcy() + "_" + glBusinessSituationOld.getGlCode();
                        // Stored under the _DL form so that the mulHistMap reverse pass, which
                        // appends _DL to its own keys, finds this row.
                        oldMap.put(key + "_DL", glBusinessSituationOld);

                        // 比对对象存在
                        if (mulHistMap.containsKey(key)) {

                            // 取到比对对象
                            MulGlBusinessSituationHist mulBusinessHistFromMap = mulHistMap.get(key);

                            // 开始比对
                            checkMap3(glBusinessSituationOld, mulBusinessHistFromMap, glBusinessSituationCheckResults);

                        } else {
                            // 不存在
                            insertMulHistCheckResult(glBusinessSituationOld, null, glBusinessSituationCheckResults);
                        }


                        // 非日类币种也有业务单元
                    } else if (!FREQ_DL.equals(glBusinessSituationOld.getReportFreq())
                            && glBusinessUnitList.contains(glBusinessSituationOld.getCcy())) {

                        // Same layout as the keys of getMulMonthHistMap, with the report row's
                        // currency field in the place of the detail row's business unit.
                        String key = glBusinessSituationOld.getReportDate() + "_" + glBusinessSituationOld.getBranch()
                                + "_" + glBusinessSituationOld.getCcy() + "_" + glBusinessSituationOld.getGlCode() + "_"
                                + glBusinessSituationOld.getReportFreq();
                        // Stored unsuffixed, since the frequency is already the last part of the
                        // key.
                        oldMap.put(key, glBusinessSituationOld);

                        // 比对对象存在
                        if (mulMonthHistMap.containsKey(key)) {

                            // 取到比对对象
                            MulGlMonthSituationHist mulMonthHistFromMap = mulMonthHistMap.get(key);

                            // 开始比对
                            checkMap4(glBusinessSituationOld, mulMonthHistFromMap, glBusinessSituationCheckResults);

                        } else {
                            // 不存在
                            insertMulMonthHistCheckResult(glBusinessSituationOld, null, glBusinessSituationCheckResults);

                        }

                    }


                }

            }

        }


        // ##map1比对##
        // 遍历HistMap，如果OldMap里没有且金额不为零，则写入结果
        for (String key : histMap.keySet()) {
            GlBusinessSituationHist glBusinessSituationHist = histMap.get(key);
            // Sums absolute values so that opposite signs cannot cancel out. For example, a debit
            // amount of -5 and a credit amount of 5 give 10, not 0. A total of zero means all four
            // figures are zero, and such detail rows are not reported.
            BigDecimal money = glBusinessSituationHist.getDrAmount().abs()
                    .add(glBusinessSituationHist.getCrAmount().abs()).add(glBusinessSituationHist.getDrBalance().abs())
                    .add(glBusinessSituationHist.getCrBalance().abs());
            // Checks the suffixed form because daily report keys were stored in oldMap with _DL. A
            // detail row that a report row claimed is skipped here even if the two differed, since
            // the forward pass has already recorded that mismatch.
            if (!oldMap.keySet().contains(key + "_DL") && money.compareTo(BigDecimal.ZERO) != 0) {
                // Passing null as the report row makes the result take its key fields from the
                // detail row and set the report-side figures to zero.
                insertHistCheckResult(null, histMap.get(key), glBusinessSituationCheckResults);
            }
        }

        // ##map2比对##
        // 遍历HistMap，如果OldMap里没有且金额不为零，则写入结果
        for (String key : monthHistMap.keySet()) {
            GlMonthSituationHist glMonthSituationHist = monthHistMap.get(key);
            BigDecimal money = glMonthSituationHist.getDrAmount().abs().add(glMonthSituationHist.getCrAmount().abs())
                    .add(glMonthSituationHist.getDrBalance().abs()).add(glMonthSituationHist.getCrBalance().abs());
            // Both sides include the frequency, so periodic keys are compared without any suffix.
            if (!oldMap.keySet().contains(key) && money.compareTo(BigDecimal.ZERO) != 0) {
                insertMonthHistCheckResult(null, monthHistMap.get(key), glBusinessSituationCheckResults);
            }
        }

        // ##map3比对##
        // 遍历HistMap，如果OldMap里没有且金额不为零，则写入结果
        for (String key : mulHistMap.keySet()) {
            MulGlBusinessSituationHist mulGlBusinessSituationHist = mulHistMap.get(key);
            // Same absolute-value total as in the histMap pass, applied to business unit rows.
            BigDecimal money = mulGlBusinessSituationHist.getDrAmount().abs()
                    .add(mulGlBusinessSituationHist.getCrAmount().abs())
                    .add(mulGlBusinessSituationHist.getDrBalance().abs())
                    .add(mulGlBusinessSituationHist.getCrBalance().abs());
            // Same _DL rule as the histMap pass, because mulHistMap keys also carry no frequency.
            if (!oldMap.keySet().contains(key + "_DL") && money.compareTo(BigDecimal.ZERO) != 0) {
                insertMulHistCheckResult(null, mulHistMap.get(key), glBusinessSituationCheckResults);
            }
        }

        // ##map4比对##
        // 遍历HistMap，如果OldMap里没有且金额不为零，则写入结果
        for (String key : mulMonthHistMap.keySet()) {
            MulGlMonthSituationHist mulGlMonthSituationHist = mulMonthHistMap.get(key);
            // A zero total here also skips rows whose four figures are all zero.
            BigDecimal money = mulGlMonthSituationHist.getDrAmount().abs().add(mulGlMonthSituationHist.getCrAmount().abs())
                    .add(mulGlMonthSituationHist.getDrBalance().abs()).add(mulGlMonthSituationHist.getCrBalance().abs());
            // Unsuffixed lookup, matching how periodic business unit report rows were stored in
            // oldMap.
            if (!oldMap.keySet().contains(key) && money.compareTo(BigDecimal.ZERO) != 0) {
                insertMulMonthHistCheckResult(null, mulMonthHistMap.get(key), glBusinessSituationCheckResults);
            }
        }


        // 将核对结果写入对账结果表
        glBusinessSituationCheckResultDao.insertAddBatch(glBusinessSituationCheckResults);
    }

    /**
     * Loads the branch's periodic business unit detail rows for the report date whose year end
     * flag is N. It indexes them by date, branch, business unit, GL code and frequency. Rows that
     * yield the same key replace one another, so the last one in the DAO's order wins. An empty
     * list gives an empty map.
     */
    private Map<String, MulGlMonthSituationHist> getMulMonthHistMap(Date reportDatePo, String branch) {
        Map<String, MulGlMonthSituationHist> result = new HashMap<>();

        // 报表明细表
        // 构造判断参数并遍历结果
        MulGlMonthSituationHist mulGlMonthSituationHist = new MulGlMonthSituationHist();
        mulGlMonthSituationHist.setBranch(branch);
        mulGlMonthSituationHist.setReportDate(reportDatePo);
        // Only rows flagged N are loaded, so rows with any other flag are neither compared nor
        // reported as extra.
        mulGlMonthSituationHist.setYearEndFlag("N");
        List<MulGlMonthSituationHist> mulGlMonthSituationHists = mulGlMonthSituationHistDao
                .selectList(mulGlMonthSituationHist);
        for (MulGlMonthSituationHist mulMonthHist : mulGlMonthSituationHists) {
            // 拼凑现送报表和比对规则的关联字段
            String key = mulMonthHist.getReportDate() + "_" + mulMonthHist.getBranch() + "_"
                    + mulMonthHist.getBusinessUnit() + "_" + mulMonthHist.getGlCode() + "_"
                    + mulMonthHist.getReportFreq();
            // Keys are built from the row's own fields, not from the query arguments. They match a
            // report key only when both sides render date, branch, code and frequency as the same
            // text.
            result.put(key, mulMonthHist);
        }
        return result;
    }

    /**
     * Same loading rules as getMulMonthHistMap, but the key stops at the GL code. That matches a
     * daily report key before the _DL suffix is added.
     */
    private Map<String, MulGlBusinessSituationHist> getMulHistMap(Date reportDatePo, String branch) {
        Map<String, MulGlBusinessSituationHist> result = new HashMap<>();
        // 报表明细表
        // 构造判断参数并遍历结果
        MulGlBusinessSituationHist mulGlBusinessSituationHist = new MulGlBusinessSituationHist();
        mulGlBusinessSituationHist.setBranch(branch);
        mulGlBusinessSituationHist.setReportDate(reportDatePo);
        // The N filter applies here too, matching the other three loaders.
        mulGlBusinessSituationHist.setYearEndFlag("N");
        List<MulGlBusinessSituationHist> mulGlBusinessSituationHists = mulGlBusinessSituationHistDao
                .selectList(mulGlBusinessSituationHist);
        for (MulGlBusinessSituationHist mulBusinessHist : mulGlBusinessSituationHists) {

            // 拼凑现送报表和比对规则的关联字段
            String key = mulBusinessHist.getReportDate() + "_" + mulBusinessHist.getBranch()
                    + "_" + mulBusinessHist.getBusinessUnit() + "_"
                    + mulBusinessHist.getGlCode();
            // A later row with the same date, branch, business unit and GL code replaces the
            // earlier one.
            result.put(key, mulBusinessHist);
        }
        return result;
    }

    /**
     * Loads periodic plain-currency detail rows for the branch and date with year end flag N,
     * keyed by date, branch, currency, GL code and frequency.
     */
    private Map<String, GlMonthSituationHist> getMonthHistMap(Date reportDatePo, String branch) {
        Map<String, GlMonthSituationHist> result = new HashMap<>();

        // 构造判断参数并遍历结果
        GlMonthSituationHist glMonthSituationHist = new GlMonthSituationHist();
        glMonthSituationHist.setBranch(branch);
        glMonthSituationHist.setReportDate(reportDatePo);
        glMonthSituationHist.setYearEndFlag("N");
        List<GlMonthSituationHist> glMonthSituationHists = glMonthSituationHistDao.selectList(glMonthSituationHist);
        for (GlMonthSituationHist monthHist : glMonthSituationHists) {
            // 拼凑现送报表和比对规则的关联字段
            String key = monthHist.getReportDate() + "_" + monthHist.getBranch() + "_"
                    + monthHist.getCcy() + "_" + monthHist.getGlCode() + "_"
                    + monthHist.getReportFreq();
            // Duplicate keys keep the last row returned.
            result.put(key, monthHist);
        }
        return result;
    }

    /**
     * Loads daily plain-currency detail rows for the branch and date with year end flag N. The key
     * has no frequency part, so report rows are looked up with their bare key. The reverse pass
     * adds _DL when it consults oldMap.
     */
    public Map<String, GlBusinessSituationHist> getHistMap(Date reportDatePo, String branch) {
        Map<String, GlBusinessSituationHist> result = new HashMap<>();

        // 构造判断参数并遍历
        GlBusinessSituationHist glBusinessSituationHist = new GlBusinessSituationHist();
        glBusinessSituationHist.setBranch(branch);
        glBusinessSituationHist.setReportDate(reportDatePo);
        glBusinessSituationHist.setYearEndFlag("N");

        List<GlBusinessSituationHist> glBusinessSituationHists = glBusinessSituationHistDao
                .selectList(glBusinessSituationHist);
        for (GlBusinessSituationHist hist : glBusinessSituationHists) {

            // 拼凑现送报表和比对规则的关联字段
            String key = hist.getReportDate() + "_" + hist.getBranch() + "_"
                    + hist.getCcy() + "_" + hist.getGlCode();
            // A later row with the same date, branch, currency and GL code overwrites the earlier
            // one.
            result.put(key, hist);
        }
        return result;
    }

    /**
     * Records a result only when at least one of the four amount pairs differs in absolute value.
     * compareTo ignores scale and abs ignores sign, so 10.00 against -10.0 counts as equal and
     * produces no result. Both rows and all eight amounts must be non-null, since abs is called on
     * each.
     */
    public void checkMap1(GlBusinessSituationOld glBusinessSituationOld,
                          GlBusinessSituationHist glBusinessSituationHist,
                          List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults) {
        if (glBusinessSituationHist.getCrAmount().abs().compareTo(glBusinessSituationOld.getCrAmount().abs()) != 0
                || glBusinessSituationHist.getDrAmount().abs()
                .compareTo(glBusinessSituationOld.getDrAmount().abs()) != 0
                || glBusinessSituationHist.getCrBalance().abs()
                .compareTo(glBusinessSituationOld.getCrBalance().abs()) != 0
                || glBusinessSituationHist.getDrBalance().abs()
                .compareTo(glBusinessSituationOld.getDrBalance().abs()) != 0) {
            // 结果不符，写入结果表
            insertHistCheckResult(glBusinessSituationOld, glBusinessSituationHist, glBusinessSituationCheckResults);
        }
    }

    /**
     * Same four-way absolute comparison as checkMap1, against a periodic plain-currency detail
     * row.
     */
    public void checkMap2(GlBusinessSituationOld glBusinessSituationOld,
                          GlMonthSituationHist glMonthSituationHist,
                          List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults) {
        if (glMonthSituationHist.getCrAmount().abs().compareTo(glBusinessSituationOld.getCrAmount().abs()) != 0
                || glMonthSituationHist.getDrAmount().abs()
                .compareTo(glBusinessSituationOld.getDrAmount().abs()) != 0
                || glMonthSituationHist.getCrBalance().abs()
                .compareTo(glBusinessSituationOld.getCrBalance().abs()) != 0
                || glMonthSituationHist.getDrBalance().abs()
                .compareTo(glBusinessSituationOld.getDrBalance().abs()) != 0) {
            // 结果不符，写入结果表
            insertMonthHistCheckResult(glBusinessSituationOld, glMonthSituationHist, glBusinessSituationCheckResults);
        }
    }

    /**
     * Same comparison against a daily business unit detail row. A match on all four pairs adds
     * nothing to the list.
     */
    public void checkMap3(GlBusinessSituationOld glBusinessSituationOld,
                          MulGlBusinessSituationHist mulGlBusinessSituationHist,
                          List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults) {
        if (mulGlBusinessSituationHist.getCrAmount().abs()
                .compareTo(glBusinessSituationOld.getCrAmount().abs()) != 0
                || mulGlBusinessSituationHist.getDrAmount().abs()
                .compareTo(glBusinessSituationOld.getDrAmount().abs()) != 0
                || mulGlBusinessSituationHist.getCrBalance().abs()
                .compareTo(glBusinessSituationOld.getCrBalance().abs()) != 0
                || mulGlBusinessSituationHist.getDrBalance().abs()
                .compareTo(glBusinessSituationOld.getDrBalance().abs()) != 0) {
            // 结果不符，写入结果表
            insertMulHistCheckResult(glBusinessSituationOld, mulGlBusinessSituationHist, glBusinessSituationCheckResults);
        }
    }

    /**
     * Same comparison against a periodic business unit detail row.
     */
    public void checkMap4(GlBusinessSituationOld glBusinessSituationOld,
                          MulGlMonthSituationHist mulGlMonthSituationHist,
                          List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults) {
        if (mulGlMonthSituationHist.getCrAmount().abs().compareTo(glBusinessSituationOld.getCrAmount().abs()) != 0
                || mulGlMonthSituationHist.getDrAmount().abs()
                .compareTo(glBusinessSituationOld.getDrAmount().abs()) != 0
                || mulGlMonthSituationHist.getCrBalance().abs()
                .compareTo(glBusinessSituationOld.getCrBalance().abs()) != 0
                || mulGlMonthSituationHist.getDrBalance().abs()
                .compareTo(glBusinessSituationOld.getDrBalance().abs()) != 0) {
            // 结果不符，写入结果表
            insertMulMonthHistCheckResult(glBusinessSituationOld, mulGlMonthSituationHist, glBusinessSituationCheckResults);
        }
    }

    /**
     * Builds one result from a report row, a daily plain-currency detail row, or both, and appends
     * it to the list. Key fields come from the report row through insertMap0CheckResult. If that
     * left the branch empty, they are copied from the detail row, and the frequency is set to DL
     * because these detail rows have none. Report figures fill the Credit and Debit fields and
     * detail figures fill the Cr and Dr fields.
     */
    public  void insertHistCheckResult(GlBusinessSituationOld glBusinessSituationOld,
                                       GlBusinessSituationHist glBusinessSituationHist,
                                       List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults) {
        GlBusinessSituationCheckResult glBusinessSituationCheckResult = insertMap0CheckResult(glBusinessSituationOld);
        // An empty branch means the report row supplied no key fields, so the detail row is read
        // here and must be non-null whenever the report row is null.
        if (BusiUtil.isNull(glBusinessSituationCheckResult.getBranch())) {
            glBusinessSituationCheckResult.setReportDate(glBusinessSituationHist.getReportDate());
            glBusinessSituationCheckResult.setReportFreq(FREQ_DL);
            glBusinessSituationCheckResult.setCcy(glBusinessSituationHist.getCcy());
            glBusinessSituationCheckResult.setBranch(glBusinessSituationHist.getBranch());
            glBusinessSituationCheckResult.setGlCode(glBusinessSituationHist.getGlCode());
            glBusinessSituationCheckResult.setGlCodeDesc(glBusinessSituationHist.getSubjectDesc());
            glBusinessSituationCheckResult.setYearEndFlag(glBusinessSituationHist.getYearEndFlag());
        }
        // A missing report side is filled with zeros so that the difference arithmetic below never
        // meets a null.
        if (BusiUtil.isNull(glBusinessSituationOld)) {

            glBusinessSituationCheckResult.setCreditAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setCreditBal(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitBal(new BigDecimal(0));
        } else {
            glBusinessSituationCheckResult.setCreditAmt(glBusinessSituationOld.getCrAmount());
            glBusinessSituationCheckResult.setCreditBal(glBusinessSituationOld.getCrBalance());
            glBusinessSituationCheckResult.setDebitAmt(glBusinessSituationOld.getDrAmount());
            glBusinessSituationCheckResult.setDebitBal(glBusinessSituationOld.getDrBalance());

        }

        // The same zero fill for a missing detail side, as in the forward pass when no detail row
        // exists.
        if (BusiUtil.isNull(glBusinessSituationHist)) {

            glBusinessSituationCheckResult.setDrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setDrBalance(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrBalance(new BigDecimal(0));
        } else {

            glBusinessSituationCheckResult.setDrAmount(glBusinessSituationHist.getDrAmount());
            glBusinessSituationCheckResult.setCrAmount(glBusinessSituationHist.getCrAmount());
            glBusinessSituationCheckResult.setDrBalance(glBusinessSituationHist.getDrBalance());
            glBusinessSituationCheckResult.setCrBalance(glBusinessSituationHist.getCrBalance());
        }

        // Each difference is the report side's absolute value minus the detail side's absolute
        // value. For example, DebitAmt 100 and DrAmount -80 give 20. With no detail row the
        // difference is the full 100. With no report row and CrBalance 30, DiffCreditBal is -30.
        glBusinessSituationCheckResult.setDiffDebitAmt(glBusinessSituationCheckResult.getDebitAmt().abs()
                .subtract(glBusinessSituationCheckResult.getDrAmount().abs()));
        glBusinessSituationCheckResult.setDiffCreditAmt(glBusinessSituationCheckResult.getCreditAmt().abs()
                .subtract(glBusinessSituationCheckResult.getCrAmount().abs()));
        glBusinessSituationCheckResult.setDiffDebitBal(glBusinessSituationCheckResult.getDebitBal().abs()
                .subtract(glBusinessSituationCheckResult.getDrBalance().abs()));
        glBusinessSituationCheckResult.setDiffCreditBal(glBusinessSituationCheckResult.getCreditBal().abs()
                .subtract(glBusinessSituationCheckResult.getCrBalance().abs()));
        // The result is only collected here; the single batch insert at the end of writeChunk
        // writes it.
        glBusinessSituationCheckResults.add(glBusinessSituationCheckResult);

    }

    /**
     * Same construction as insertHistCheckResult for periodic plain-currency detail rows. The only
     * change is that the frequency is taken from the detail row instead of being fixed to DL.
     */
    public void insertMonthHistCheckResult(GlBusinessSituationOld glBusinessSituationOld,
                                      GlMonthSituationHist glMonthSituationHist,
                                      List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults){

        GlBusinessSituationCheckResult glBusinessSituationCheckResult = insertMap0CheckResult(glBusinessSituationOld);

        if (BusiUtil.isNull(glBusinessSituationCheckResult.getBranch())) {

            glBusinessSituationCheckResult.setReportDate(glMonthSituationHist.getReportDate());
            // Periodic detail rows carry their own frequency, so the result keeps it rather than
            // using FREQ_DL.
            glBusinessSituationCheckResult.setReportFreq(glMonthSituationHist.getReportFreq());
            glBusinessSituationCheckResult.setCcy(glMonthSituationHist.getCcy());
            glBusinessSituationCheckResult.setBranch(glMonthSituationHist.getBranch());
            glBusinessSituationCheckResult.setGlCode(glMonthSituationHist.getGlCode());
            glBusinessSituationCheckResult.setGlCodeDesc(glMonthSituationHist.getSubjectDesc());
            glBusinessSituationCheckResult.setYearEndFlag(glMonthSituationHist.getYearEndFlag());
        }

        if (BusiUtil.isNull(glBusinessSituationOld)) {

            glBusinessSituationCheckResult.setCreditAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setCreditBal(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitBal(new BigDecimal(0));
        } else {
            glBusinessSituationCheckResult.setCreditAmt(glBusinessSituationOld.getCrAmount());
            glBusinessSituationCheckResult.setCreditBal(glBusinessSituationOld.getCrBalance());
            glBusinessSituationCheckResult.setDebitAmt(glBusinessSituationOld.getDrAmount());
            glBusinessSituationCheckResult.setDebitBal(glBusinessSituationOld.getDrBalance());
        }

        if (BusiUtil.isNull(glMonthSituationHist)) {

            glBusinessSituationCheckResult.setDrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setDrBalance(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrBalance(new BigDecimal(0));
        } else {

            glBusinessSituationCheckResult.setDrAmount(glMonthSituationHist.getDrAmount());
            glBusinessSituationCheckResult.setCrAmount(glMonthSituationHist.getCrAmount());
            glBusinessSituationCheckResult.setDrBalance(glMonthSituationHist.getDrBalance());
            glBusinessSituationCheckResult.setCrBalance(glMonthSituationHist.getCrBalance());
        }

        // Differences are report absolute value minus detail absolute value, as in
        // insertHistCheckResult. A positive value means the report side is larger.
        glBusinessSituationCheckResult.setDiffDebitAmt(glBusinessSituationCheckResult.getDebitAmt().abs()
                .subtract(glBusinessSituationCheckResult.getDrAmount().abs()));
        glBusinessSituationCheckResult.setDiffCreditAmt(glBusinessSituationCheckResult.getCreditAmt().abs()
                .subtract(glBusinessSituationCheckResult.getCrAmount().abs()));
        glBusinessSituationCheckResult.setDiffDebitBal(glBusinessSituationCheckResult.getDebitBal().abs()
                .subtract(glBusinessSituationCheckResult.getDrBalance().abs()));
        glBusinessSituationCheckResult.setDiffCreditBal(glBusinessSituationCheckResult.getCreditBal().abs()
                .subtract(glBusinessSituationCheckResult.getCrBalance().abs()));
        glBusinessSituationCheckResults.add(glBusinessSituationCheckResult);

    }

    /**
     * Same construction for daily business unit detail rows: the frequency is fixed to DL and the
     * business unit fills the currency column.
     */
    public void insertMulHistCheckResult(GlBusinessSituationOld glBusinessSituationOld,
                                      MulGlBusinessSituationHist mulGlBusinessSituationHist,
                                      List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults){

        GlBusinessSituationCheckResult glBusinessSituationCheckResult = insertMap0CheckResult(glBusinessSituationOld);
        if (BusiUtil.isNull(glBusinessSituationCheckResult.getBranch())) {

            glBusinessSituationCheckResult.setReportDate(mulGlBusinessSituationHist.getReportDate());
            glBusinessSituationCheckResult.setReportFreq(FREQ_DL);
            // The business unit goes into the currency field, mirroring how the report row holds
            // business unit codes in its currency field. Results from either side then share one
            // column layout.
            glBusinessSituationCheckResult
                    .setCcy(mulGlBusinessSituationHist.getBusinessUnit());
            glBusinessSituationCheckResult.setBranch(mulGlBusinessSituationHist.getBranch());
            glBusinessSituationCheckResult.setGlCode(mulGlBusinessSituationHist.getGlCode());
            glBusinessSituationCheckResult.setGlCodeDesc(mulGlBusinessSituationHist.getSubjectDesc());
            glBusinessSituationCheckResult.setYearEndFlag(mulGlBusinessSituationHist.getYearEndFlag());
        }

        if (BusiUtil.isNull(glBusinessSituationOld)) {

            glBusinessSituationCheckResult.setCreditAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setCreditBal(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitBal(new BigDecimal(0));
        } else {
            glBusinessSituationCheckResult.setCreditAmt(glBusinessSituationOld.getCrAmount());
            glBusinessSituationCheckResult.setCreditBal(glBusinessSituationOld.getCrBalance());
            glBusinessSituationCheckResult.setDebitAmt(glBusinessSituationOld.getDrAmount());
            glBusinessSituationCheckResult.setDebitBal(glBusinessSituationOld.getDrBalance());
        }

        if (BusiUtil.isNull(mulGlBusinessSituationHist)) {

            glBusinessSituationCheckResult.setDrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setDrBalance(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrBalance(new BigDecimal(0));
        } else {

            glBusinessSituationCheckResult.setDrAmount(mulGlBusinessSituationHist.getDrAmount());
            glBusinessSituationCheckResult.setCrAmount(mulGlBusinessSituationHist.getCrAmount());
            glBusinessSituationCheckResult.setDrBalance(mulGlBusinessSituationHist.getDrBalance());
            glBusinessSituationCheckResult.setCrBalance(mulGlBusinessSituationHist.getCrBalance());
        }

        // With no report row, each difference equals the negated absolute detail value. For
        // example, a DrBalance of 12 gives a DiffDebitBal of -12.
        glBusinessSituationCheckResult.setDiffDebitAmt(glBusinessSituationCheckResult.getDebitAmt().abs()
                .subtract(glBusinessSituationCheckResult.getDrAmount().abs()));
        glBusinessSituationCheckResult.setDiffCreditAmt(glBusinessSituationCheckResult.getCreditAmt().abs()
                .subtract(glBusinessSituationCheckResult.getCrAmount().abs()));
        glBusinessSituationCheckResult.setDiffDebitBal(glBusinessSituationCheckResult.getDebitBal().abs()
                .subtract(glBusinessSituationCheckResult.getDrBalance().abs()));
        glBusinessSituationCheckResult.setDiffCreditBal(glBusinessSituationCheckResult.getCreditBal().abs()
                .subtract(glBusinessSituationCheckResult.getCrBalance().abs()));
        glBusinessSituationCheckResults.add(glBusinessSituationCheckResult);

    }

    /**
     * Same construction for periodic business unit detail rows, with the frequency copied from the
     * detail row.
     */
    public void insertMulMonthHistCheckResult(GlBusinessSituationOld glBusinessSituationOld,
                                      MulGlMonthSituationHist mulGlMonthSituationHist,
                                      List<GlBusinessSituationCheckResult> glBusinessSituationCheckResults){

        GlBusinessSituationCheckResult glBusinessSituationCheckResult = insertMap0CheckResult(glBusinessSituationOld);
        if (BusiUtil.isNull(glBusinessSituationCheckResult.getBranch())) {

            glBusinessSituationCheckResult.setReportDate(mulGlMonthSituationHist.getReportDate());
            glBusinessSituationCheckResult.setReportFreq(mulGlMonthSituationHist.getReportFreq());
            // As in insertMulHistCheckResult, the business unit is written as the currency.
            glBusinessSituationCheckResult
                    .setCcy(mulGlMonthSituationHist.getBusinessUnit());
            glBusinessSituationCheckResult.setBranch(mulGlMonthSituationHist.getBranch());
            glBusinessSituationCheckResult.setGlCode(mulGlMonthSituationHist.getGlCode());
            glBusinessSituationCheckResult.setGlCodeDesc(mulGlMonthSituationHist.getSubjectDesc());
            glBusinessSituationCheckResult.setYearEndFlag(mulGlMonthSituationHist.getYearEndFlag());
        }
        if (BusiUtil.isNull(glBusinessSituationOld)) {

            glBusinessSituationCheckResult.setCreditAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setCreditBal(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitAmt(new BigDecimal(0));
            glBusinessSituationCheckResult.setDebitBal(new BigDecimal(0));
        } else {
            glBusinessSituationCheckResult.setCreditAmt(glBusinessSituationOld.getCrAmount());
            glBusinessSituationCheckResult.setCreditBal(glBusinessSituationOld.getCrBalance());
            glBusinessSituationCheckResult.setDebitAmt(glBusinessSituationOld.getDrAmount());
            glBusinessSituationCheckResult.setDebitBal(glBusinessSituationOld.getDrBalance());
        }

        if (BusiUtil.isNull(mulGlMonthSituationHist)) {

            glBusinessSituationCheckResult.setDrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrAmount(new BigDecimal(0));
            glBusinessSituationCheckResult.setDrBalance(new BigDecimal(0));
            glBusinessSituationCheckResult.setCrBalance(new BigDecimal(0));
        } else {

            glBusinessSituationCheckResult.setDrAmount(mulGlMonthSituationHist.getDrAmount());
            glBusinessSituationCheckResult.setCrAmount(mulGlMonthSituationHist.getCrAmount());
            glBusinessSituationCheckResult.setDrBalance(mulGlMonthSituationHist.getDrBalance());
            glBusinessSituationCheckResult.setCrBalance(mulGlMonthSituationHist.getCrBalance());
        }

        // Same sign convention as the other builders: report absolute value minus detail absolute
        // value.
        glBusinessSituationCheckResult.setDiffDebitAmt(glBusinessSituationCheckResult.getDebitAmt().abs()
                .subtract(glBusinessSituationCheckResult.getDrAmount().abs()));
        glBusinessSituationCheckResult.setDiffCreditAmt(glBusinessSituationCheckResult.getCreditAmt().abs()
                .subtract(glBusinessSituationCheckResult.getCrAmount().abs()));
        glBusinessSituationCheckResult.setDiffDebitBal(glBusinessSituationCheckResult.getDebitBal().abs()
                .subtract(glBusinessSituationCheckResult.getDrBalance().abs()));
        glBusinessSituationCheckResult.setDiffCreditBal(glBusinessSituationCheckResult.getCreditBal().abs()
                .subtract(glBusinessSituationCheckResult.getCrBalance().abs()));
        glBusinessSituationCheckResults.add(glBusinessSituationCheckResult);

    }

    // 基础核对结果对象
    public GlBusinessSituationCheckResult insertMap0CheckResult(GlBusinessSituationOld glBusinessSituationOld) {
        GlBusinessSituationCheckResult glBusinessSituationCheckResult = new GlBusinessSituationCheckResult();

        // Identifier of the result row, taken from the check result sequence.
        glBusinessSituationCheckResult.setGlIndexId(GlSequences.getGlBusinessSituationCheckResultSeq());
        // Every result from this step carries the same report type.
        glBusinessSituationCheckResult.setReportType(REPORT_TYPE);
        // The check date is the wall-clock time at which the result is built, unlike the report
        // date, which comes from the last run date.
        glBusinessSituationCheckResult.setCheckDate(new Date());

        // With a null report row the key fields stay unset. The insert methods take that empty
        // branch as the signal to fill the key fields from the detail row.
        if (BusiUtil.isNotNull(glBusinessSituationOld)) {

            glBusinessSituationCheckResult.setReportDate(glBusinessSituationOld.getReportDate());
            glBusinessSituationCheckResult.setReportFreq(glBusinessSituationOld.getReportFreq());
            glBusinessSituationCheckResult.setCcy(glBusinessSituationOld.getCcy());
            glBusinessSituationCheckResult.setBranch(glBusinessSituationOld.getBranch());
            glBusinessSituationCheckResult.setGlCode(glBusinessSituationOld.getGlCode());
            glBusinessSituationCheckResult.setGlCodeDesc(glBusinessSituationOld.getGlCodeDesc());
            glBusinessSituationCheckResult.setYearEndFlag(glBusinessSituationOld.getYearEndFlag());
        }
        // Figures and differences are left unset here; the calling insert method adds them.
        return glBusinessSituationCheckResult;
    }
}
