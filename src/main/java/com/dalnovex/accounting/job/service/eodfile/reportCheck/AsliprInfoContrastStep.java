/*
 * Reconciles, branch by branch, the balances in the old-report table against the ledger's report
 * history for the last run date. It batch-inserts a check-result row for every balance mismatch
 * and for every record present on only one side. writeChunk routes each old row into one of four
 * history maps built by the map-loading methods, choosing by frequency (daily or not) and by
 * whether its currency is a business-unit code. Matches are compared through the checkMap methods,
 * and history keys that no old row claimed are flagged afterwards. The four result builders share
 * insertMap0CheckResult for the common fields and each computes source and target differences.
 */
package com.dalnovex.accounting.job.service.eodfile.reportCheck;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoCheckResult;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoHist;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoOld;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlMonthAsliprInfoHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAsliprInfoHist;
import com.dalnovex.accounting.dbmodel.MulGlMonthAsliprInfoHist;
import com.dalnovex.accounting.engine.dao.impl.GlAsliprInfoHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.GlMonthAsliprInfoHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAsliprInfoHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthAsliprInfoHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.report.api.AsliprInfoCheckResultService;
import com.dalnovex.accounting.report.dao.GlAsliprInfoCheckResultDao;
import com.dalnovex.accounting.report.dao.GlAsliprInfoOldDao;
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
 * 报表核对校验
 */
@Service("asliprInfoContrastStep")
public class AsliprInfoContrastStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
	private static final Logger log = LoggerFactory.getLogger(AsliprInfoContrastStep.class);
	
	/**
	 * Frequency code marking a daily report; any other value, including null (FREQ_DL.equals(null)
	 * is false), is treated by writeChunk as monthly or quarterly.
	 */
	private static final String FREQ_DL = "DL";
	//报表类型
	private static final String REPORT_TYPE = "1";
	
	/**
	 * Source of local-currency daily history rows, read by getHistMap.
	 */
	@Resource
    private GlAsliprInfoHistDao glAsliprInfoHistDao;
	
	/**
	 * Local-currency monthly and quarterly history, read by getMonthHistMap.
	 */
	@Resource
    private GlMonthAsliprInfoHistDao glMonthAsliprInfoHistDao;
	
	/**
	 * Foreign-currency daily history, read by getMulHistMap; its rows carry the currency in the
	 * business-unit field.
	 */
	@Resource
    private MulGlAsliprInfoHistDao mulGlAsliprInfoHistDao;
	
	/**
	 * Foreign-currency monthly and quarterly history, read by getMulMonthHistMap.
	 */
	@Resource
    private MulGlMonthAsliprInfoHistDao mulGlMonthAsliprInfoHistDao;
	
	/**
	 * Supplies the business-unit codes that decide whether an old row's currency goes down the
	 * foreign-currency path.
	 */
	@Resource
    private GlBusinessUnitDao glBusinessUnitDao;
	
	@Resource
	private AsliprInfoCheckResultService asliprInfoCheckResultService;
	
	/**
	 * Reads the old-report rows for one branch and date; these rows drive the first pass of
	 * writeChunk.
	 */
	@Resource
    private GlAsliprInfoOldDao glAsliprInfoOldDao;
	
	/**
	 * Supplies the last run date, which is used as the report date for every query in a chunk.
	 */
	@Resource
	private GlSystemDao glSystemDao;
	
	/**
	 * Receives the whole chunk's check results in one batch insert.
	 */
	@Resource
	private GlAsliprInfoCheckResultDao glAsliprInfoCheckResultDao;
	
	/**
	 * Runs two passes over chunk-wide maps. The first walks each old row and either compares it
	 * with its history match or records it as missing from history. The second walks every loaded
	 * history key and records those that no old row claimed. Results are only collected in memory
	 * until the single batch insert at the end, so if anything throws before that point this
	 * method issues no insert for the chunk.
	 */
	@Override
	@SuppressWarnings("unchecked")
    public void writeChunk(StepContext batchContext, List<GlFmBranch> item) {
		// Holds the key of every old row seen in the chunk, with daily keys suffixed by _DL, so
		// the second pass can tell which history keys were matched. One map serves all four
		// history maps because the currency and frequency parts of the keys keep them apart.
		Map<String, GlAsliprInfoOld> glAsliprInfoOldMap = new HashMap<String, GlAsliprInfoOld>();
		Map<String, GlAsliprInfoHist> glAsliprInfoHistMap = new HashMap<String, GlAsliprInfoHist>();
		Map<String, GlMonthAsliprInfoHist> glMonthAsliprInfoHistMap = new HashMap<String, GlMonthAsliprInfoHist>();
		Map<String, MulGlAsliprInfoHist> mulGlAsliprInfoHistMap = new HashMap<String, MulGlAsliprInfoHist>();
		Map<String, MulGlMonthAsliprInfoHist> mulGlMonthAsliprInfoHistMap = new HashMap<String, MulGlMonthAsliprInfoHist>();
		
		// All lookups use the system's last run date as the report date, not today's date.
		GlSystem glSystem = glSystemDao.getDate();
		Date reportDatePo = glSystem.getLastRunDate();
		String branch = new String();
		List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList = new ArrayList<GlAsliprInfoCheckResult>();		
		
        // 币种
        List<GlBusinessUnit> glBusinessUnits = this.glBusinessUnitDao.selectList(new GlBusinessUnit());
        // Business-unit codes, loaded once per chunk with an empty probe object. An old row whose
        // currency is in this list is handled as foreign currency; any other currency is handled
        // as local.
        List<String> glBusinessUnitList = glBusinessUnits.stream().map(GlBusinessUnit::getBusinessUnit).collect(Collectors.toList());
        
        //遍历机构List
        for (GlFmBranch glFmBranch : item) {
        	branch = glFmBranch.getBranch();
        	
            // Old rows are fetched per branch for the single report date; the history maps below
            // are filled only for branches where this returns rows.
            List<GlAsliprInfoOld> glAsliprInfoOldList = this.glAsliprInfoOldDao.selectByBranch(glFmBranch.getBranch(),reportDatePo);
            
            // History is loaded only inside this check, so a branch with no old rows contributes
            // no history keys, and none of its history rows can be reported as missing from the
            // old side. Each branch's maps are merged into the chunk-wide maps; because the branch
            // is part of every key, branches do not overwrite one another.
            if (BusiUtil.isNotNull(glAsliprInfoOldList))
            {
            	//声明map，汇总
            	glAsliprInfoHistMap.putAll(getHistMap(reportDatePo, branch));
            	glMonthAsliprInfoHistMap.putAll(getMonthHistMap(reportDatePo, branch));
            	mulGlAsliprInfoHistMap.putAll(getMulHistMap(reportDatePo, branch));
            	mulGlMonthAsliprInfoHistMap.putAll(getMulMonthHistMap(reportDatePo, branch));
            	
                // Each row satisfies exactly one of the four conditions below. The first pair
                // tests that the currency is not a business unit and the second pair that it is,
                // and each pair splits daily from non-daily. For example, a non-daily row whose
                // currency is in the business-unit list takes only the foreign monthly path.
                for (GlAsliprInfoOld glAsliprInfoOld : glAsliprInfoOldList) {
                	//本位币
                	if (FREQ_DL.equals(glAsliprInfoOld.getReportFreq()) && !glBusinessUnitList.contains(glAsliprInfoOld.getCcy()))
                	{
                		// The key must use the same fields in the same order as getHistMap (date,
                		// branch, currency, project number). Any change here must be matched
                		// there, or every row reports as missing on both sides.
                		String key = glAsliprInfoOld.getReportDate() + "_" + glAsliprInfoOld.getBranch() + "_" + glAsliprInfoOld.getCcy()
        		        + "_" + glAsliprInfoOld.getProjectNo();
                		
                		//漏检校验用
                		glAsliprInfoOldMap.put(key + "_" + FREQ_DL, glAsliprInfoOld);
                    	
                    	// A found key means the row exists on both sides; checkMap1 adds a result
                    	// only when a balance differs.
                    	if (glAsliprInfoHistMap.containsKey(key)) {
                            GlAsliprInfoHist glAsliprInfoHist1 = glAsliprInfoHistMap.get(key);
                            checkMap1(glAsliprInfoOld, glAsliprInfoHist1, glAsliprInfoCheckResultList);
                        } else {
                        	// No daily history exists for this key, so the result carries zero
                        	// system balances and its differences equal the old row's own start
                        	// and end balances.
                        	insertHistCheckResult(glAsliprInfoOld, null, glAsliprInfoCheckResultList);
                        }
                	} else if(!FREQ_DL.equals(glAsliprInfoOld.getReportFreq()) && !glBusinessUnitList.contains(glAsliprInfoOld.getCcy())){
                		//月报 or 季报
                		String key = glAsliprInfoOld.getReportDate() + "_" + glAsliprInfoOld.getBranch() + "_" + glAsliprInfoOld.getCcy()
        		        + "_" + glAsliprInfoOld.getProjectNo() + "_" + glAsliprInfoOld.getReportFreq();
                		
                		//漏检校验用
                		glAsliprInfoOldMap.put(key, glAsliprInfoOld);
                		
                		// Monthly and quarterly keys include the frequency, so a monthly and a
                		// quarterly row for the same project and date are matched separately.
                		if (glMonthAsliprInfoHistMap.containsKey(key)) {
                			GlMonthAsliprInfoHist glMonthAsliprInfoHist = glMonthAsliprInfoHistMap.get(key);
                			checkMap2(glAsliprInfoOld, glMonthAsliprInfoHist, glAsliprInfoCheckResultList);
                        } else {
                        	// Missing from local monthly or quarterly history, so it is recorded
                        	// with zero system balances.
                        	insertMonthHistCheckResult(glAsliprInfoOld, null, glAsliprInfoCheckResultList);
                        }
                	}
                	
                	//外币
                	if (FREQ_DL.equals(glAsliprInfoOld.getReportFreq()) && glBusinessUnitList.contains(glAsliprInfoOld.getCcy()))
                	{
                		// Same key shape as the local daily path, but looked up in the foreign
                		// map. That map's keys are built from the business-unit field, so the old
                		// row's currency must equal that value to match.
                		String key = glAsliprInfoOld.getReportDate() + "_" + glAsliprInfoOld.getBranch() + "_" + glAsliprInfoOld.getCcy()
        		        + "_" + glAsliprInfoOld.getProjectNo();
                		
                		//漏检校验用
                		glAsliprInfoOldMap.put(key + "_" + FREQ_DL, glAsliprInfoOld);
                    	
                    	// checkMap3 records a result only when the start or end balance differs.
                    	if (mulGlAsliprInfoHistMap.containsKey(key)) {
                            MulGlAsliprInfoHist mulGlAsliprInfoHist1 = mulGlAsliprInfoHistMap.get(key);
                            checkMap3(glAsliprInfoOld, mulGlAsliprInfoHist1, glAsliprInfoCheckResultList);
                        } else {
                        	// Missing from foreign daily history, so it is recorded with zero
                        	// system balances.
                        	insertMulHistCheckResult(glAsliprInfoOld, null, glAsliprInfoCheckResultList);
                        }
                	}else if(!FREQ_DL.equals(glAsliprInfoOld.getReportFreq()) && glBusinessUnitList.contains(glAsliprInfoOld.getCcy())){
                		//月报 or 季报
                		String key = glAsliprInfoOld.getReportDate() + "_" + glAsliprInfoOld.getBranch() + "_" + glAsliprInfoOld.getCcy()
        		        + "_" + glAsliprInfoOld.getProjectNo() + "_" + glAsliprInfoOld.getReportFreq();
                		
                		//漏检校验用
                		glAsliprInfoOldMap.put(key, glAsliprInfoOld);
                		
                		// The key ends with the frequency, matching the keys getMulMonthHistMap
                		// builds from the business-unit and frequency-type fields.
                		if (mulGlMonthAsliprInfoHistMap.containsKey(key)) {
                			MulGlMonthAsliprInfoHist mulGlMonthAsliprInfoHist = mulGlMonthAsliprInfoHistMap.get(key);
                			checkMap4(glAsliprInfoOld, mulGlMonthAsliprInfoHist, glAsliprInfoCheckResultList);
                        } else {
                        	// Missing from foreign monthly or quarterly history, so it is recorded
                        	// with zero system balances.
                        	insertMulMonthHistCheckResult(glAsliprInfoOld, null, glAsliprInfoCheckResultList);
                        }
                	}
                }
            }
        }   
        //检核出系统表未上送报表的值
        //本位币日报
        for (String key : glAsliprInfoHistMap.keySet()) {
        	// Daily history keys lack the frequency part, so _DL is appended to match how daily
        	// old keys were stored; without it, every daily history row would be reported as
        	// missing.
        	if(!glAsliprInfoOldMap.keySet().contains(key + "_" + FREQ_DL))
        	{
        		// Passing null for the old row makes the result take its identifying fields from
        		// the history row and use zero source and target values.
        		insertHistCheckResult(null, glAsliprInfoHistMap.get(key), glAsliprInfoCheckResultList);
            }
        }
        
        //本位币月报和季报
        for (String key : glMonthAsliprInfoHistMap.keySet()) {
        	// Monthly and quarterly keys already end in the frequency on both sides, so they are
        	// compared as they are.
        	if(!glAsliprInfoOldMap.keySet().contains(key))
        	{
        		insertMonthHistCheckResult(null, glMonthAsliprInfoHistMap.get(key), glAsliprInfoCheckResultList);
            }
        }
        
        //外币日报
        for (String key : mulGlAsliprInfoHistMap.keySet()) {
        	// Same suffix rule as the local daily pass. Foreign and local daily keys differ in
        	// their currency part, so sharing the old-key map does not mix them.
        	if(!glAsliprInfoOldMap.keySet().contains(key + "_" + FREQ_DL))
        	{
        		insertMulHistCheckResult(null, mulGlAsliprInfoHistMap.get(key), glAsliprInfoCheckResultList);
            }
        }
        
        //外币月报和季报
        for (String key : mulGlMonthAsliprInfoHistMap.keySet()) {
        	// Unmatched foreign monthly or quarterly history rows are recorded with zero source
        	// and target values.
        	if(!glAsliprInfoOldMap.keySet().contains(key))
        	{
        		insertMulMonthHistCheckResult(null, mulGlMonthAsliprInfoHistMap.get(key), glAsliprInfoCheckResultList);
            }
        }
        
        // One batch insert covers the mismatches and one-sided rows from every branch in the
        // chunk; a chunk with none of these passes an empty list.
        this.glAsliprInfoCheckResultDao.insertAddBatch(glAsliprInfoCheckResultList);
	}
	
	/**
	 * Builds the foreign monthly and quarterly map for one branch and date, keyed by date, branch,
	 * business unit, project number and frequency type. If two rows share a key, the later one in
	 * the query result replaces the earlier.
	 */
	private Map<String, MulGlMonthAsliprInfoHist> getMulMonthHistMap(Date reportDatePo, String branch){
		Map<String, MulGlMonthAsliprInfoHist> mulGlMonthAsliprInfoHistMap = new HashMap<String, MulGlMonthAsliprInfoHist>();
		
		MulGlMonthAsliprInfoHist mulGlMonthAsliprInfoHist = new MulGlMonthAsliprInfoHist();
		mulGlMonthAsliprInfoHist.setBranch(branch);
		mulGlMonthAsliprInfoHist.setReportDate(reportDatePo);
		// The probe object passed to selectList carries the branch, the report date and year-end
		// flag N as its criteria.
		mulGlMonthAsliprInfoHist.setYearEndFlag("N");
		List<MulGlMonthAsliprInfoHist> mulGlMonthAsliprInfoHists = this.mulGlMonthAsliprInfoHistDao.selectList(mulGlMonthAsliprInfoHist);
        for (MulGlMonthAsliprInfoHist mulGlMonthAsliprInfoHist1 : mulGlMonthAsliprInfoHists) {
            String key = mulGlMonthAsliprInfoHist1.getReportDate() + "_" + mulGlMonthAsliprInfoHist1.getBranch() + "_" +
                mulGlMonthAsliprInfoHist1.getBusinessUnit() + "_" + mulGlMonthAsliprInfoHist1.getProjectNo() + "_" + mulGlMonthAsliprInfoHist1.getFreqType();
            mulGlMonthAsliprInfoHistMap.put(key, mulGlMonthAsliprInfoHist1);
        }
		
		return mulGlMonthAsliprInfoHistMap;
	}
	
	/**
	 * Foreign daily counterpart, with the same query criteria; its key omits the frequency, so
	 * writeChunk's daily lookup can use the old row's key without a suffix.
	 */
	private Map<String, MulGlAsliprInfoHist> getMulHistMap(Date reportDatePo, String branch){
		Map<String, MulGlAsliprInfoHist> mulGlAsliprInfoHistMap = new HashMap<String, MulGlAsliprInfoHist>();
		
		MulGlAsliprInfoHist mulGlAsliprInfoHist = new MulGlAsliprInfoHist();
		mulGlAsliprInfoHist.setBranch(branch);
		mulGlAsliprInfoHist.setReportDate(reportDatePo);
		mulGlAsliprInfoHist.setYearEndFlag("N");
        List<MulGlAsliprInfoHist> mulGlAsliprInfoHists = this.mulGlAsliprInfoHistDao.selectList(mulGlAsliprInfoHist);
        for (MulGlAsliprInfoHist mulGlAsliprInfoHist1 : mulGlAsliprInfoHists) {
            // The business-unit field sits where the local maps use the currency, so foreign keys
            // line up with old rows keyed by their currency.
            String key = mulGlAsliprInfoHist1.getReportDate() + "_" + mulGlAsliprInfoHist1.getBranch() + "_" +
            mulGlAsliprInfoHist1.getBusinessUnit() + "_" + mulGlAsliprInfoHist1.getProjectNo();
            mulGlAsliprInfoHistMap.put(key, mulGlAsliprInfoHist1);
        }
		
		return mulGlAsliprInfoHistMap;
	}
	
	/**
	 * Local monthly and quarterly map. Its key uses the currency field and ends with the frequency
	 * type, matching the non-daily old-row key in writeChunk.
	 */
	private Map<String, GlMonthAsliprInfoHist> getMonthHistMap(Date reportDatePo, String branch) {
		Map<String, GlMonthAsliprInfoHist> glMonthAsliprInfoHistMap = new HashMap<String, GlMonthAsliprInfoHist>();
		
		GlMonthAsliprInfoHist glMonthAsliprInfoHist = new GlMonthAsliprInfoHist();
		glMonthAsliprInfoHist.setBranch(branch);
		glMonthAsliprInfoHist.setReportDate(reportDatePo);
		glMonthAsliprInfoHist.setYearEndFlag("N");
        List<GlMonthAsliprInfoHist> glMonthAsliprInfoHists = this.glMonthAsliprInfoHistDao.selectList(glMonthAsliprInfoHist);
        for (GlMonthAsliprInfoHist glMonthAsliprInfoHist1 : glMonthAsliprInfoHists) {
            String key = glMonthAsliprInfoHist1.getReportDate() + "_" + glMonthAsliprInfoHist1.getBranch() + "_" +
            glMonthAsliprInfoHist1.getCcy() + "_" + glMonthAsliprInfoHist1.getProjectNo() + "_" + glMonthAsliprInfoHist1.getFreqType();
            glMonthAsliprInfoHistMap.put(key, glMonthAsliprInfoHist1);
        } 
		
		return glMonthAsliprInfoHistMap;
	}
	
	/**
	 * Local daily map. The date is joined into the key through its string form, so the old row's
	 * report date must render the same text for the lookup in writeChunk to succeed.
	 */
	public Map<String, GlAsliprInfoHist> getHistMap(Date reportDatePo, String branch) {
		Map<String, GlAsliprInfoHist> glAsliprInfoHistMap = new HashMap<String, GlAsliprInfoHist>();
		
		GlAsliprInfoHist glAsliprInfoHist = new GlAsliprInfoHist();
        glAsliprInfoHist.setBranch(branch);
        glAsliprInfoHist.setReportDate(reportDatePo);
        glAsliprInfoHist.setYearEndFlag("N");
        // Queries daily history by example for this branch, the last run date and year-end flag N.
        List<GlAsliprInfoHist> glAsliprInfoHists = this.glAsliprInfoHistDao.selectList(glAsliprInfoHist);
        for (GlAsliprInfoHist glAsliprInfoHist1 : glAsliprInfoHists) {
            String key = glAsliprInfoHist1.getReportDate() + "_" + glAsliprInfoHist1.getBranch() + "_" +
            glAsliprInfoHist1.getCcy() + "_" + glAsliprInfoHist1.getProjectNo();
            glAsliprInfoHistMap.put(key, glAsliprInfoHist1);
        }
		
		return glAsliprInfoHistMap;
	}
	
	/**
	 * Compares start and end balances with compareTo rather than equals, so values that differ
	 * only in scale, such as 100.0 and 100.00, count as equal. A difference in either balance adds
	 * one result holding both pairs.
	 */
	public void checkMap1(GlAsliprInfoOld glAsliprInfoOld, GlAsliprInfoHist glAsliprInfoHist1, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
        if (glAsliprInfoHist1.getPeriodStartBalance().compareTo(glAsliprInfoOld.getPeriodStartBalance()) != 0 ||
            glAsliprInfoHist1.getPeriodEndBalance().compareTo(glAsliprInfoOld.getPeriodEndBalance()) != 0) {
        	insertHistCheckResult(glAsliprInfoOld, glAsliprInfoHist1, glAsliprInfoCheckResultList);
        }
	}
	
	/**
	 * Monthly and quarterly version of checkMap1, following the same compareTo rule.
	 */
	public void checkMap2(GlAsliprInfoOld glAsliprInfoOld, GlMonthAsliprInfoHist glMonthAsliprInfoHist, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
        if (glMonthAsliprInfoHist.getPeriodStartBalance().compareTo(glAsliprInfoOld.getPeriodStartBalance()) != 0 ||
            glMonthAsliprInfoHist.getPeriodEndBalance().compareTo(glAsliprInfoOld.getPeriodEndBalance()) != 0) {
        	insertMonthHistCheckResult(glAsliprInfoOld, glMonthAsliprInfoHist, glAsliprInfoCheckResultList);
        }
	}
	
	/**
	 * Foreign daily version; a full match adds nothing to the list.
	 */
	public void checkMap3(GlAsliprInfoOld glAsliprInfoOld, MulGlAsliprInfoHist mulGlAsliprInfoHist1, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
        if (mulGlAsliprInfoHist1.getPeriodStartBalance().compareTo(glAsliprInfoOld.getPeriodStartBalance()) != 0 ||
        		mulGlAsliprInfoHist1.getPeriodEndBalance().compareTo(glAsliprInfoOld.getPeriodEndBalance()) != 0) {
        	insertMulHistCheckResult(glAsliprInfoOld,mulGlAsliprInfoHist1, glAsliprInfoCheckResultList);
        }
	}
	
	/**
	 * Foreign monthly and quarterly version; only a start or end balance difference produces a
	 * result.
	 */
	public void checkMap4(GlAsliprInfoOld glAsliprInfoOld, MulGlMonthAsliprInfoHist mulGlMonthAsliprInfoHist, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
        if (mulGlMonthAsliprInfoHist.getPeriodStartBalance().compareTo(glAsliprInfoOld.getPeriodStartBalance()) != 0 ||
        		mulGlMonthAsliprInfoHist.getPeriodEndBalance().compareTo(glAsliprInfoOld.getPeriodEndBalance()) != 0) {
        	insertMulMonthHistCheckResult(glAsliprInfoOld, mulGlMonthAsliprInfoHist, glAsliprInfoCheckResultList);
        }
	}
	
	//插入本位币日报核对结果
	public void insertHistCheckResult(GlAsliprInfoOld glAsliprInfoOld, GlAsliprInfoHist glAsliprInfoHist1, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
		// Builds one local daily result. Identity fields come from the old row when one is given,
		// otherwise from the history row with the frequency forced to DL. At least one argument
		// must be non-null, because the fallback reads the history row.
		GlAsliprInfoCheckResult glAsliprInfoCheckResult = insertMap0CheckResult(glAsliprInfoOld);
		
        // A null branch here means the old row was absent or had no branch, so the identity fields
        // are copied from the history row instead.
        if (BusiUtil.isNull(glAsliprInfoCheckResult.getBranch()))
        {
        	glAsliprInfoCheckResult.setReportDate(glAsliprInfoHist1.getReportDate());
            glAsliprInfoCheckResult.setReportFreq(FREQ_DL);
            glAsliprInfoCheckResult.setCcy(glAsliprInfoHist1.getCcy());
            glAsliprInfoCheckResult.setBranch(glAsliprInfoHist1.getBranch());
            glAsliprInfoCheckResult.setProjectNo(glAsliprInfoHist1.getProjectNo());
            glAsliprInfoCheckResult.setProjectName(glAsliprInfoHist1.getProjectName());
        }
        
        // System-side balances are the history row's start and end, or zero when the key was
        // missing from history.
        if (BusiUtil.isNull(glAsliprInfoHist1))
        {
        	glAsliprInfoCheckResult.setPeriodStartBalance(new BigDecimal(0));
        	glAsliprInfoCheckResult.setPeriodEndBalance(new BigDecimal(0));
        } else {
        	glAsliprInfoCheckResult.setPeriodStartBalance(glAsliprInfoHist1.getPeriodStartBalance());
        	glAsliprInfoCheckResult.setPeriodEndBalance(glAsliprInfoHist1.getPeriodEndBalance());
        }
        
        // Source and target are the old row's start and end balances, or zero when only history
        // exists. The differences below are source minus system start and target minus system end.
        // For example, an old start of 120 against a history start of 100 gives 20, and a
        // history-only row with an end of 50 gives a target difference of -50.
        if (BusiUtil.isNull(glAsliprInfoOld))
        {
        	glAsliprInfoCheckResult.setSourceValue(new BigDecimal(0));;
        	glAsliprInfoCheckResult.setTargetValue(new BigDecimal(0));;
        } else {
        	glAsliprInfoCheckResult.setSourceValue(glAsliprInfoOld.getPeriodStartBalance());
        	glAsliprInfoCheckResult.setTargetValue(glAsliprInfoOld.getPeriodEndBalance());
        }
        
        //设置源值和目标值差额
        glAsliprInfoCheckResult.setDiffSourceValue(glAsliprInfoCheckResult.getSourceValue().subtract(glAsliprInfoCheckResult.getPeriodStartBalance()));
        glAsliprInfoCheckResult.setDiffTargetValue(glAsliprInfoCheckResult.getTargetValue().subtract(glAsliprInfoCheckResult.getPeriodEndBalance()));
        
        glAsliprInfoCheckResultList.add(glAsliprInfoCheckResult);
	}
	
	//插入本位币月报和季报核对结果
	public void insertMonthHistCheckResult(GlAsliprInfoOld glAsliprInfoOld, GlMonthAsliprInfoHist glMonthAsliprInfoHist, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
		// Local monthly and quarterly result. Unlike the daily variant, a history-only result
		// takes its frequency from the history row's frequency type.
		GlAsliprInfoCheckResult glAsliprInfoCheckResult = insertMap0CheckResult(glAsliprInfoOld);
		
        if (BusiUtil.isNull(glAsliprInfoCheckResult.getBranch()))
        {
        	glAsliprInfoCheckResult.setReportDate(glMonthAsliprInfoHist.getReportDate());
            glAsliprInfoCheckResult.setReportFreq(glMonthAsliprInfoHist.getFreqType());
            glAsliprInfoCheckResult.setCcy(glMonthAsliprInfoHist.getCcy());
            glAsliprInfoCheckResult.setBranch(glMonthAsliprInfoHist.getBranch());
            glAsliprInfoCheckResult.setProjectNo(glMonthAsliprInfoHist.getProjectNo());
            glAsliprInfoCheckResult.setProjectName(glMonthAsliprInfoHist.getProjectName());
        }
        
        if (BusiUtil.isNull(glMonthAsliprInfoHist))
        {
        	glAsliprInfoCheckResult.setPeriodStartBalance(new BigDecimal(0));
        	glAsliprInfoCheckResult.setPeriodEndBalance(new BigDecimal(0));
        } else {
        	glAsliprInfoCheckResult.setPeriodStartBalance(glMonthAsliprInfoHist.getPeriodStartBalance());
        	glAsliprInfoCheckResult.setPeriodEndBalance(glMonthAsliprInfoHist.getPeriodEndBalance());
        }
        
        if (BusiUtil.isNull(glAsliprInfoOld))
        {
        	glAsliprInfoCheckResult.setTargetValue(new BigDecimal(0));;
        	glAsliprInfoCheckResult.setSourceValue(new BigDecimal(0));;
        } else {
        	glAsliprInfoCheckResult.setTargetValue(glAsliprInfoOld.getPeriodEndBalance());
        	glAsliprInfoCheckResult.setSourceValue(glAsliprInfoOld.getPeriodStartBalance());
        }
            
        // Uses the same difference formulas as the daily variant; setting target before source
        // above has no effect on them.
        glAsliprInfoCheckResult.setDiffSourceValue(glAsliprInfoCheckResult.getSourceValue().subtract(glAsliprInfoCheckResult.getPeriodStartBalance()));
        glAsliprInfoCheckResult.setDiffTargetValue(glAsliprInfoCheckResult.getTargetValue().subtract(glAsliprInfoCheckResult.getPeriodEndBalance()));
        
        glAsliprInfoCheckResultList.add(glAsliprInfoCheckResult);
	}
	
	//插入外币日报核对结果
	public void insertMulHistCheckResult(GlAsliprInfoOld glAsliprInfoOld, MulGlAsliprInfoHist mulGlAsliprInfoHist1, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
		// Foreign daily result. When built from history, the currency is taken from the
		// business-unit field and the frequency is set to DL.
		GlAsliprInfoCheckResult glAsliprInfoCheckResult = insertMap0CheckResult(glAsliprInfoOld);
		
        if (BusiUtil.isNull(glAsliprInfoCheckResult.getBranch()))
        {
        	glAsliprInfoCheckResult.setReportDate(mulGlAsliprInfoHist1.getReportDate());
            glAsliprInfoCheckResult.setReportFreq(FREQ_DL);
            glAsliprInfoCheckResult.setCcy(mulGlAsliprInfoHist1.getBusinessUnit());
            glAsliprInfoCheckResult.setBranch(mulGlAsliprInfoHist1.getBranch());
            glAsliprInfoCheckResult.setProjectNo(mulGlAsliprInfoHist1.getProjectNo());
            glAsliprInfoCheckResult.setProjectName(mulGlAsliprInfoHist1.getProjectName());
        }
        
        if (BusiUtil.isNull(mulGlAsliprInfoHist1))
        {
        	glAsliprInfoCheckResult.setPeriodStartBalance(new BigDecimal(0));
        	glAsliprInfoCheckResult.setPeriodEndBalance(new BigDecimal(0));
        } else {
        	glAsliprInfoCheckResult.setPeriodStartBalance(mulGlAsliprInfoHist1.getPeriodStartBalance());
        	glAsliprInfoCheckResult.setPeriodEndBalance(mulGlAsliprInfoHist1.getPeriodEndBalance());
        }
        
        if (BusiUtil.isNull(glAsliprInfoOld))
        {
        	glAsliprInfoCheckResult.setTargetValue(new BigDecimal(0));;
        	glAsliprInfoCheckResult.setSourceValue(new BigDecimal(0));;
        } else {
        	glAsliprInfoCheckResult.setTargetValue(glAsliprInfoOld.getPeriodEndBalance());
        	glAsliprInfoCheckResult.setSourceValue(glAsliprInfoOld.getPeriodStartBalance());
        }
            
        glAsliprInfoCheckResult.setDiffSourceValue(glAsliprInfoCheckResult.getSourceValue().subtract(glAsliprInfoCheckResult.getPeriodStartBalance()));
        glAsliprInfoCheckResult.setDiffTargetValue(glAsliprInfoCheckResult.getTargetValue().subtract(glAsliprInfoCheckResult.getPeriodEndBalance()));
        
        glAsliprInfoCheckResultList.add(glAsliprInfoCheckResult);
	}
	
	//插入外币月报和季报核对结果
	public void insertMulMonthHistCheckResult(GlAsliprInfoOld glAsliprInfoOld, MulGlMonthAsliprInfoHist mulGlMonthAsliprInfoHist, List<GlAsliprInfoCheckResult> glAsliprInfoCheckResultList){
		// Foreign monthly and quarterly result. A history-only result takes its currency from the
		// business-unit field and its frequency from the frequency type.
		GlAsliprInfoCheckResult glAsliprInfoCheckResult = insertMap0CheckResult(glAsliprInfoOld);
		
        if (BusiUtil.isNull(glAsliprInfoCheckResult.getBranch()))
        {
        	glAsliprInfoCheckResult.setReportDate(mulGlMonthAsliprInfoHist.getReportDate());
            glAsliprInfoCheckResult.setReportFreq(mulGlMonthAsliprInfoHist.getFreqType());
            glAsliprInfoCheckResult.setCcy(mulGlMonthAsliprInfoHist.getBusinessUnit());
            glAsliprInfoCheckResult.setBranch(mulGlMonthAsliprInfoHist.getBranch());
            glAsliprInfoCheckResult.setProjectNo(mulGlMonthAsliprInfoHist.getProjectNo());
            glAsliprInfoCheckResult.setProjectName(mulGlMonthAsliprInfoHist.getProjectName());
        }
        
        if (BusiUtil.isNull(mulGlMonthAsliprInfoHist))
        {
        	glAsliprInfoCheckResult.setPeriodStartBalance(new BigDecimal(0));
        	glAsliprInfoCheckResult.setPeriodEndBalance(new BigDecimal(0));
        } else {
        	glAsliprInfoCheckResult.setPeriodStartBalance(mulGlMonthAsliprInfoHist.getPeriodStartBalance());
        	glAsliprInfoCheckResult.setPeriodEndBalance(mulGlMonthAsliprInfoHist.getPeriodEndBalance());
        }
        
        if (BusiUtil.isNull(glAsliprInfoOld))
        {
        	glAsliprInfoCheckResult.setTargetValue(new BigDecimal(0));;
        	glAsliprInfoCheckResult.setSourceValue(new BigDecimal(0));;
        } else {
        	glAsliprInfoCheckResult.setTargetValue(glAsliprInfoOld.getPeriodEndBalance());
        	glAsliprInfoCheckResult.setSourceValue(glAsliprInfoOld.getPeriodStartBalance());
        }
            
        glAsliprInfoCheckResult.setDiffSourceValue(glAsliprInfoCheckResult.getSourceValue().subtract(glAsliprInfoCheckResult.getPeriodStartBalance()));
        glAsliprInfoCheckResult.setDiffTargetValue(glAsliprInfoCheckResult.getTargetValue().subtract(glAsliprInfoCheckResult.getPeriodEndBalance()));
        
        glAsliprInfoCheckResultList.add(glAsliprInfoCheckResult);
	}
	
	//插入基本信息
	public GlAsliprInfoCheckResult insertMap0CheckResult(GlAsliprInfoOld glAsliprInfoOld){
        
		// Creates the common part of every result: a fresh sequence id, the check timestamp, the
		// fixed report type and, when an old row is given, its identity fields. With a null old
		// row the identity fields stay unset, which the callers detect through the null branch.
		GlAsliprInfoCheckResult glAsliprInfoCheckResult = new GlAsliprInfoCheckResult();
        glAsliprInfoCheckResult.setGlIndexId(GlSequences.getGlAsliprInfoCheckResultSeq());
        // The check date is the wall-clock time of the run, kept separate from the report date
        // taken from the system table.
        glAsliprInfoCheckResult.setCheckDate(new Date());
        glAsliprInfoCheckResult.setReportType(REPORT_TYPE);
		
        if (BusiUtil.isNotNull(glAsliprInfoOld))
        {
        	glAsliprInfoCheckResult.setReportDate(glAsliprInfoOld.getReportDate());
            glAsliprInfoCheckResult.setReportFreq(glAsliprInfoOld.getReportFreq());
            glAsliprInfoCheckResult.setCcy(glAsliprInfoOld.getCcy());
            glAsliprInfoCheckResult.setBranch(glAsliprInfoOld.getBranch());
            glAsliprInfoCheckResult.setProjectNo(glAsliprInfoOld.getProjectNo());
            glAsliprInfoCheckResult.setProjectName(glAsliprInfoOld.getProjectName());
        }
		return glAsliprInfoCheckResult;
	}
}
