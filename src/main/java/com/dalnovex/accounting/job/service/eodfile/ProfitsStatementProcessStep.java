/*
 * Loads the profit statement file for the last run date into staging tables as a paged batch step.
 * getNodeIdList resolves the one file path from the RPT_PROFIT file definition. getPageList reads
 * a page of parsed rows from that path. writeChunk stores the raw rows, converts each valid row
 * into a report record with mapped currency, amount field and period date, and diverts bad rows to
 * an error table. afterPartition clears the source and error tables and removes report and
 * check-result rows for the last run date. Read failures are logged to the file-check detail table
 * instead of being thrown.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GlProfitsStatementSourceToGlProfitsStatementErrorConvert;
import com.dalnovex.accounting.convert.GlProfitsStatementSourceToGlProfitsStatementOldConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementCheckResult;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementError;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementOld;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.report.api.ProfitsStatementErrorService;
import com.dalnovex.accounting.report.api.ProfitsStatementOldService;
import com.dalnovex.accounting.report.api.ProfitsStatementSourceService;
import com.dalnovex.accounting.report.dao.GlProfitsStatementCheckResultDao;
import com.dalnovex.accounting.report.dao.GlProfitsStatementErrorDao;
import com.dalnovex.accounting.report.dao.GlProfitsStatementOldDao;
import com.dalnovex.accounting.report.dao.GlProfitsStatementSourceDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 利润表表文件解析入库
 */

@Service("profitsStatementProcessStep")
public class ProfitsStatementProcessStep extends BatchPostFileTranHistComponent<GlProfitsStatementSource,GlProfitsStatementSource> {
    private static final Logger log = LoggerFactory.getLogger(ProfitsStatementProcessStep.class);
    private final static int MAX_INDEX=2500;
    /** 重复开头代码 */
    private final static String BALANCE_PREFIX = "I02A";
    /**
     * Project numbers with this prefix get the source target value as their amount; those with
     * BALANCE_PREFIX get it as their balance. Any other prefix is rejected in moneyConvert.
     */
    private final static String AMOUNT_PREFIX = "I02B";
    /**
     * writeChunk rewrites these three currency codes: BOSACN becomes CBT, BOSTCN becomes OCT and
     * BOSTUS becomes UBT. Every other code is copied unchanged.
     */
    private final static String BOSACN = "BOSACN";
    private final static String BOSTCN = "BOSTCN";
    private final static String BOSTUS = "BOSTUS";
    /**
     * FILE is the message recorded by generateDetail when a page cannot be read. MONEY_ERR is used
     * when the project prefix matches neither constant. ERROR is prefixed to the exception text in
     * error rows.
     */
    private final static String FILE = "利润表表文件解析失败";
    private final static String MONEY_ERR = "金额不对应 请检查原总账利润表报表文件";
    private final static String ERROR = "利润表表文件解析入库异常请检查文件格式是否正确";
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private ProfitsStatementOldService profitsStatementOldService;
    @Resource
    private ProfitsStatementSourceService profitsStatementSourceService;
    @Resource
    private ProfitsStatementErrorService profitsStatementErrorService;
    @Resource
    private GlStor glStor;
    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private GlProfitsStatementErrorDao glProfitsStatementErrorDao;
    @Resource
    private GlProfitsStatementSourceDao glProfitsStatementSourceDao;
    @Resource
    private GlProfitsStatementOldDao glProfitsStatementOldDao;
    @Resource
    private GlProfitsStatementCheckResultDao glProfitsStatementCheckResultDao;
    @Override
    public void afterPartition(PartitionContext batchContext) {
        super.afterPartition(batchContext);
        GlSystem glSystem = glStor.getGlSystem();
        Date lastRunDate = glSystem.getLastRunDate();
        glProfitsStatementSourceDao.deleteAll();
        glProfitsStatementErrorDao.deleteAll();
        GlProfitsStatementOld glProfitsStatementOld = new GlProfitsStatementOld();
        glProfitsStatementOld.setReportDate(lastRunDate);
        glProfitsStatementOldDao.delete(glProfitsStatementOld);
        GlProfitsStatementCheckResult glProfitsStatementCheckResult = new GlProfitsStatementCheckResult();
        glProfitsStatementCheckResult.setReportDate(lastRunDate);
        glProfitsStatementCheckResultDao.delete(glProfitsStatementCheckResult);
    }

    /**
     * Always returns a one-element list, so the step has a single data location. The file
     * definition for business type RPT_PROFIT and system GL is adjusted by forDateChange for the
     * last run date, and the path is its inside path format joined directly to its inside name
     * format. If no definition matches, the next calls fail with no fallback.
     */
    public List<String> getNodeIdList(PartitionContext partitionContext,String center) {
        List<String> files = new ArrayList<>();
        Date runDate = glStor.getGlSystem().getLastRunDate();
        /** 利润表直接解析*/
        GlFileDefine glFileDefinePo = new GlFileDefine();
        glFileDefinePo.setBusiType("RPT_PROFIT");//利润表表
        glFileDefinePo.setSystemId("GL");
        GlFileDefine detailFileDefine = glFileDefineDao.selectOne(glFileDefinePo);
        detailFileDefine = glFileDefineDao.forDateChange(detailFileDefine, runDate);
        String detailPath = detailFileDefine.getInsidePathFormat() + detailFileDefine.getInsideNameFormat();
        files.add(detailPath);
        return files;
    }

    /**
     * The node id is the file path produced by getNodeIdList. The page is read from offset using
     * the configured page size.
     */
    public List<GlProfitsStatementSource> getPageList(StepContext stepContext, int offset) {
        String detailPath = stepContext.getDataLocation().getNodeId();
        List<GlProfitsStatementSource> glProfitsStatementSources = new ArrayList<>();
        try{
            SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef("GL");
            glProfitsStatementSources = systemCommentService.readProfitStatement(detailPath, offset, stepContext.getRuntimeProperties().getPageSize());
        }catch (Exception e){
            // A read failure does not stop the step. It records a file-check detail for the path
            // and returns an empty list for this page.
            log.error("读取文件内容失败"+e);
            generateDetail("RPT_PROFIT", detailPath, FILE);
        }
        return glProfitsStatementSources;
    }

    /**
     * Each chunk of rows is processed on its own. Valid rows become report records, and rejected
     * rows, whether found by field checks, by moneyConvert or by a thrown exception, are collected
     * into one error list written at the end.
     */
    public void writeChunk(StepContext batchContext, List<GlProfitsStatementSource> item) {
        Date createTime = new Date();List<GlProfitsStatementError> glProfitsStatementErrors = new ArrayList<>();
        if(BusiUtil.isNotNull(item)){
            List<GlProfitsStatementOld> glProfitsStatementOldList = new ArrayList<>();
            // The raw rows are saved before any validation, so the source table keeps every row,
            // including those later rejected.
            profitsStatementSourceService.insertAddBatch(item);
            for(GlProfitsStatementSource glProfitsStatementSource : item){
                try {
                    // A row missing its branch, currency code or project number goes to the error
                    // list with a required-field message. This check also protects moneyConvert,
                    // which calls startsWith on the project number.
                    if(!BusiUtil.isNotNullAll(glProfitsStatementSource.getBranch(),
                            glProfitsStatementSource.getCurrCode(),
                            glProfitsStatementSource.getProjectNo())){
                        /** 转入报错表 */
                        GlProfitsStatementError error = GlProfitsStatementSourceToGlProfitsStatementErrorConvert.INSTANCE.to(glProfitsStatementSource);
                        error.setErrorDesc("文件存在必输项为空，请检查文件");
                        glProfitsStatementErrors.add(error);
                        continue;
                    }
                    GlProfitsStatementOld profitsStatementOld = GlProfitsStatementSourceToGlProfitsStatementOldConvert.INSTANCE.to(glProfitsStatementSource);
                    // 合并金额
                    int errorCount = glProfitsStatementErrors.size();
                    moneyConvert(profitsStatementOld, glProfitsStatementSource, glProfitsStatementErrors);
                    if (glProfitsStatementErrors.size() > errorCount) {
                        continue;
                    }
                    // 转换账务机构币种
                    if(BusiUtil.isEquals(BOSACN, glProfitsStatementSource.getCurrCode())){
                        profitsStatementOld.setCcy("CBT");
                    }else if(BusiUtil.isEquals(BOSTCN, glProfitsStatementSource.getCurrCode())){
                        profitsStatementOld.setCcy("OCT");
                    }else if(BusiUtil.isEquals(BOSTUS, glProfitsStatementSource.getCurrCode())){
                        profitsStatementOld.setCcy("UBT");
                    }else {
                        profitsStatementOld.setCcy(glProfitsStatementSource.getCurrCode());
                    }
                    // The year-end flag defaults to N and is switched to Y only for the
                    // four-character yearly form below.
                    profitsStatementOld.setYearEndFlag("N");
                    // 日期转换
                    if (glProfitsStatementSource.getDataDate().length() == 8){
                        profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate()));
                        profitsStatementOld.setReportFreq("DL");
                    }else if (glProfitsStatementSource.getDataDate().length() == 6){
                        profitsStatementOld.setReportDate(DateUtils.getMonthLastDay(BusiUtil.convertStr3Date(glProfitsStatementSource.getDataDate())));
                        profitsStatementOld.setReportFreq("ML");
                    }else if (glProfitsStatementSource.getDataDate().length() == 5){
                        // In the five-character form, the first four characters are the year and
                        // the fifth is a period digit. Digits 1 to 4 give that quarter's last day
                        // with QL. Digits 5 and 6 give the 0630 and 1231 half-year ends with HY.
                        // Digit 7 gives the year plus 1130 with TB.
                        switch (glProfitsStatementSource.getDataDate().substring(4, 5)) {
                            case "1":
                                profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"0331"));
                                profitsStatementOld.setReportFreq("QL");
                                break;
                            case "2":
                                profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"0630"));
                                profitsStatementOld.setReportFreq("QL");
                                break;
                            case "3":
                                profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"0930"));
                                profitsStatementOld.setReportFreq("QL");
                                break;
                            case "4":
                                profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"1231"));
                                profitsStatementOld.setReportFreq("QL");
                                break;
                            case "5":
                                profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"0630"));
                                profitsStatementOld.setReportFreq("HY");
                                break;
                            case "6":
                                profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"1231"));
                                profitsStatementOld.setReportFreq("HY");
                                break;
                            case "7":
                                profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"1130"));
                                profitsStatementOld.setReportFreq("TB");
                                break;
                            default:
                                // An unknown period digit goes to the error table through the catch.
                                log.error("上送日期不正确");
                                throw new IllegalArgumentException("上送日期不正确");
                        }
                    }else if (glProfitsStatementSource.getDataDate().length() == 4){
                        // A four-character value is a year alone. It maps to that year's 1231 with
                        // frequency FY and sets the year-end flag to Y.
                        profitsStatementOld.setReportDate(BusiUtil.convertStr2Date(glProfitsStatementSource.getDataDate().substring(0,4)+"1231"));
                        profitsStatementOld.setReportFreq("FY");
                        profitsStatementOld.setYearEndFlag("Y");
                    }else{
                        // Any other length goes to the error table through the catch.
                        throw new IllegalArgumentException("上送日期不正确");
                    }
                    // A record reaches the insert list only after passing the field check, the
                    // prefix check and the date handling.
                    glProfitsStatementOldList.add(profitsStatementOld);
                } catch (Exception e) {
                    // Any exception for a row is caught per row, so one bad row does not stop the
                    // chunk. The error text is the ERROR message plus the exception string, cut to
                    // its first 3000 characters when longer.
                    log.error(ERROR,e);
                    String errorDesc=ERROR+e.toString();
                    GlProfitsStatementError error = GlProfitsStatementSourceToGlProfitsStatementErrorConvert.INSTANCE.to(glProfitsStatementSource);
                    error.setErrorDesc(errorDesc);
                    if(errorDesc.length()>3000){
                        error.setErrorDesc(errorDesc.substring(0,3000));
                    }
                    glProfitsStatementErrors.add(error);
                }
            }
            // Converted records are inserted even when other rows in the chunk failed.
            profitsStatementOldService.insertAddBatch(glProfitsStatementOldList);
            if(BusiUtil.isNotNull(glProfitsStatementErrors)){
                // Any error in a chunk marks the step context STATUS as N. Nothing in this class
                // sets it back, so one failing chunk leaves the mark for later chunks.
                batchContext.setParam("STATUS","N");
                profitsStatementErrorService.insertAddBatch(glProfitsStatementErrors);
            }
        }
    }

    /** 按项目编号前缀设置余额或发生额，无法对应时记入错误列表 */
    public void moneyConvert(GlProfitsStatementOld glProfitsStatementOld, GlProfitsStatementSource glProfitsStatementSource, List<GlProfitsStatementError> glProfitsStatementErrors){
        String projectNo = glProfitsStatementOld.getProjectNo();
        // A project number matching neither prefix leaves both balance and amount unset and adds
        // exactly one error row. The caller relies on that single added row to detect the
        // rejection.
        if(projectNo.startsWith(BALANCE_PREFIX)){
            glProfitsStatementOld.setBalance(glProfitsStatementSource.getTargetValue());
        }else if(projectNo.startsWith(AMOUNT_PREFIX)){
            glProfitsStatementOld.setAmount(glProfitsStatementSource.getTargetValue());
        }else {
            String msg = MONEY_ERR;
            GlProfitsStatementError error = GlProfitsStatementSourceToGlProfitsStatementErrorConvert.INSTANCE.to(glProfitsStatementSource);
            error.setErrorDesc(msg);
            glProfitsStatementErrors.add(error);
        }

    }
    /**
     * Records one file-check detail row. Its error description is type, path and message joined by
     * hyphens, for example RPT_PROFIT-path-FILE. The start and end times are the same instant.
     */
    public void generateDetail(String sumFileType, String path, String message) {
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        StringBuilder result = new StringBuilder();
        result = result.append(sumFileType).append("-").append(path).append("-").append(message);
        Date date = new Date();
        bsFileCheckDetail.setStartDate(date);
        bsFileCheckDetail.setEndDate(date);
        // The batch number and sequence number both come from DateUtils.getDate(), while the
        // unique index id comes from the sequence generator.
        bsFileCheckDetail.setBatchNo(DateUtils.getDate());
        bsFileCheckDetail.setSeqNo(DateUtils.getDate());
        bsFileCheckDetail.setFileName(path);
        bsFileCheckDetail.setLocalFileName(path);
        bsFileCheckDetail.setErrorDesc(result.toString());
        bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        bsFileCheckDetailDao.insert(bsFileCheckDetail);
    }
}
