/*
 * Loads the income statement detail file into the reporting tables as a paged batch step.
 * afterPartition clears the error and source tables and removes old-format and check-result rows
 * for the last run date. getNodeIdList resolves the single file path for that date, and
 * getPageList reads it back as the node id and returns one page of the file per call. writeChunk
 * stores every row read as source data, turns each row that passes validation into an old-format
 * row with a currency code and a report date and frequency taken from its date string, and
 * collects the rest as error rows. Read failures go to the file check detail table through
 * generateDetail, and any rejected row sets the step STATUS parameter to N.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GlIncomeStatementSourceToGlIncomeStatementErrorConvert;
import com.dalnovex.accounting.convert.GlIncomeStatementSourceToGlIncomeStatementOldConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementCheckResult;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementError;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementOld;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.report.api.IncomeStatementErrorService;
import com.dalnovex.accounting.report.api.IncomeStatementOldService;
import com.dalnovex.accounting.report.api.IncomeStatementSourceService;
import com.dalnovex.accounting.report.dao.GlIncomeStatementCheckResultDao;
import com.dalnovex.accounting.report.dao.GlIncomeStatementErrorDao;
import com.dalnovex.accounting.report.dao.GlIncomeStatementOldDao;
import com.dalnovex.accounting.report.dao.GlIncomeStatementSourceDao;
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
 * 利润明细表文件处理步骤
 */
@Service("incomeStatementProcessStep")
public class IncomeStatementProcessStep extends BatchPostFileTranHistComponent<GlIncomeStatementSource, GlIncomeStatementSource> {

    private static final Logger log = LoggerFactory.getLogger(IncomeStatementProcessStep.class);

    private static final int MAX_INDEX = 2500;

    /**
     * The three source currency codes here are replaced by different ccy codes in writeChunk; any
     * other code is copied unchanged.
     */
    private static final String BOSACN = "BOSACN";

    private static final String BOSTCN = "BOSTCN";

    private static final String BOSTUS = "BOSTUS";

    /**
     * Message appended to the file check detail when a page of the file cannot be read.
     */
    private static final String FILE = "利润明细表表文件解析失败";

    /**
     * Logged with each per-row exception, and used as the start of that row's error description,
     * ahead of the exception text.
     */
    private static final String ERROR = "利润明细表表文件解析入库异常请检查文件格式是否正确";
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private IncomeStatementSourceService incomeStatementSourceService;
    @Resource
    private IncomeStatementOldService incomeStatementOldService;
    @Resource
    private IncomeStatementErrorService incomeStatementErrorService;
    @Resource
    private GlIncomeStatementOldDao glIncomeStatementOldDao;
    /**
     * Supplies the system record whose last run date picks both the file that is read and the rows
     * cleared in afterPartition.
     */
    @Resource
    private GlStor glStor;
    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private GlIncomeStatementSourceDao glIncomeStatementSourceDao;
    @Resource
    private GlIncomeStatementErrorDao glIncomeStatementErrorDao;
    @Resource
    private GlIncomeStatementCheckResultDao glIncomeStatementCheckResultDao;

    @Override
    public void afterPartition(PartitionContext batchContext) {
        super.afterPartition(batchContext);
        // Every date-scoped delete below uses this last run date, the same date getNodeIdList uses
        // to pick the file.
        Date lastRunDate = glStor.getGlSystem().getLastRunDate();
        // The error table is cleared in full, not just for one date, so only errors from the
        // current load remain.
        glIncomeStatementErrorDao.deleteAll();
        // The deleteAllDate statement gets a probe with no fields set, unlike the two deletes
        // below, which match on the report date.
        glIncomeStatementSourceDao.delete("deleteAllDate", new GlIncomeStatementSource());
        GlIncomeStatementOld glIncomeStatementOld = new GlIncomeStatementOld();
        glIncomeStatementOld.setReportDate(lastRunDate);
        // Old-format and check-result rows are removed only for lastRunDate, so rows for other
        // report dates are kept.
        glIncomeStatementOldDao.delete(glIncomeStatementOld);
        GlIncomeStatementCheckResult glIncomeStatementCheckResult=new GlIncomeStatementCheckResult();
        glIncomeStatementCheckResult.setReportDate(lastRunDate);
        glIncomeStatementCheckResultDao.delete(glIncomeStatementCheckResult);
    }

    public List<String> getNodeIdList(PartitionContext partitionContext, String center) {
        List<String> files = new ArrayList<>();
        //获取当前为处理日期
        Date runDate = glStor.getGlSystem().getLastRunDate();
        GlFileDefine glFileDefinePo=new GlFileDefine();
        // The file definition is looked up by business type RPT_INCOME and system GL, the same
        // business type that the total check step passes on.
        glFileDefinePo.setBusiType("RPT_INCOME");
        glFileDefinePo.setSystemId("GL");
        GlFileDefine detailFileDefine = glFileDefineDao.selectOne(glFileDefinePo);
        // The definition is adapted to runDate before use, and the directory format and name
        // format are then joined with no separator, so the directory format must end with its own
        // separator.
        detailFileDefine = glFileDefineDao.forDateChange(detailFileDefine,runDate);
        String detailPath=detailFileDefine.getInsidePathFormat()+detailFileDefine.getInsideNameFormat();
        // The list always holds exactly one entry, so the whole file is one data location for the
        // step.
        files.add(detailPath);
        return files;
    }

    public List<GlIncomeStatementSource> getPageList(StepContext stepContext, int offset) {
        // The node id is the path built by getNodeIdList.
        String detailPath=stepContext.getDataLocation().getNodeId();
        List<GlIncomeStatementSource>GlIncomeStatementSourceList=new ArrayList<GlIncomeStatementSource>();
        try {
            // The reader comes from the GL system definition and returns up to pageSize records
            // starting at offset.
            SystemCommentService systemCommentService=SystemDefFactory.getFlowByGlSystemDef("GL");
            GlIncomeStatementSourceList = systemCommentService.readIncomeStatement(detailPath,offset,stepContext.getRuntimeProperties().getPageSize());
        }catch (Exception e){
            log.error("读取文件内容失败"+e);
            generateDetail("RPT_INCOME",detailPath,FILE);
        }
        return GlIncomeStatementSourceList;
    }

    public void writeChunk(StepContext batchContext, List<GlIncomeStatementSource> item) {
        Date curDate = new Date();
        List<GlIncomeStatementError> glIncomeStatementErrors = new ArrayList<>();
        if(BusiUtil.isNotNull(item)){
            List<GlIncomeStatementOld> glIncomeStatementOldList = new ArrayList<>();
            // All rows of the chunk are saved as source data before validation, so a rejected row
            // appears both in the source table and in the error table.
            incomeStatementSourceService.insertAddBatch(item);
            for(GlIncomeStatementSource glIncomeStatementSource:item){
                try{
                    /**
                     * 判断文件中必输字段是否为空
                     */
                    if (!BusiUtil.isNotNullAll(glIncomeStatementSource.getBranch(), glIncomeStatementSource.getCurrCode(), glIncomeStatementSource.getProjectNo())) {
                        // A row missing its branch, currency code or project number becomes an
                        // error row with a fixed description and is skipped.
                        GlIncomeStatementError error = (GlIncomeStatementError) GlIncomeStatementSourceToGlIncomeStatementErrorConvert.INSTANCE.to(glIncomeStatementSource);
                        error.setErrorDesc("文件存在必输项为空，请检查文件");
                        glIncomeStatementErrors.add(error);
                        continue;
                    }
                    // The old-format row starts from the converter's output; ccy, the year-end
                    // flag, report date and frequency are then set by the rules below.
                    GlIncomeStatementOld incomeStatementOld = (GlIncomeStatementOld) GlIncomeStatementSourceToGlIncomeStatementOldConvert.INSTANCE.to(glIncomeStatementSource);

                    // Each of the three listed codes maps to its own ccy value, and every other
                    // currency code passes through as it is.
                    if(BusiUtil.isEquals(BOSACN,glIncomeStatementSource.getCurrCode())){
                        incomeStatementOld.setCcy("CBT");
                    }else if(BusiUtil.isEquals(BOSTCN,glIncomeStatementSource.getCurrCode())){
                        incomeStatementOld.setCcy("OCT");
                    }else if(BusiUtil.isEquals(BOSTUS,glIncomeStatementSource.getCurrCode())){
                        incomeStatementOld.setCcy("UBT");
                    }else{
                        incomeStatementOld.setCcy(glIncomeStatementSource.getCurrCode());
                    }
                    // Defaults to N; only the four-character year case below sets Y.
                    incomeStatementOld.setYearEndFlag("N");
                    /**
                     * 利润明细表上报频率为日、月、季、半年、年
                     * 上报日期       第五位         频率
                     * YYYYMMDD         -            日
                     * YYYYMM           -            月
                     * YYYY             -            年
                     * YYYY1            1            季1
                     * YYYY2            2            季2
                     * YYYY3            3            季3
                     * YYYY4            4            季4
                     * YYYY5            5            半年1
                     * YYYY6            6            半年2
                     * YYYY7            7            1-11月份
                     */
                    if (glIncomeStatementSource.getDataDate().length() ==8){
                        // An eight-character date is parsed as a full day and gets frequency DL.
                        incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate()));
                        incomeStatementOld.setReportFreq("DL");
                    }else if(glIncomeStatementSource.getDataDate().length() ==6) {
                        // A six-character date is parsed by convertStr3Date and then moved to the
                        // last day of that month, so YYYYMM ends up as that month's final day,
                        // with frequency ML.
                        incomeStatementOld.setReportDate(DateUtils.getMonthLastDay(BusiUtil.convertStr3Date(glIncomeStatementSource.getDataDate())));
                        incomeStatementOld.setReportFreq("ML");
                    }else  if(glIncomeStatementSource.getDataDate().length() ==5){
                        // The fifth character picks a fixed period end in year YYYY; for example,
                        // YYYY3 becomes YYYY0930 with QL. Codes 2 and 5 both give 0630, and codes
                        // 4 and 6 both give 1231, so only the frequency tells them apart.
                        switch (glIncomeStatementSource.getDataDate().substring(4,5)) {
                            case "1":
                                incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4) + "0331"));
                                incomeStatementOld.setReportFreq("QL");
                                break;
                            case "2":
                                incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4) + "0630"));
                                incomeStatementOld.setReportFreq("QL");
                                break;
                            case "3":
                                incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4) + "0930"));
                                incomeStatementOld.setReportFreq("QL");
                                break;
                            case "4":
                                incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4) + "1231"));
                                incomeStatementOld.setReportFreq("QL");
                                break;
                            case "5":
                                incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4) + "0630"));
                                incomeStatementOld.setReportFreq("HY");
                                break;
                            case "6":
                                incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4) + "1231"));
                                incomeStatementOld.setReportFreq("HY");
                                break;
                            case "7":
                                incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4)+"1130"));
                                incomeStatementOld.setReportFreq("TB");
                                break;
                            // An unknown fifth digit goes to the error table through the catch.
                            default:
                                log.error("上送日期不正确");
                                throw new IllegalArgumentException("上送日期不正确");
                        }
                    }else if(glIncomeStatementSource.getDataDate().length() ==4){
                        // A bare year becomes the 31 December of that year with frequency FY, and
                        // this is the only case that marks the row as year end.
                        incomeStatementOld.setReportDate(BusiUtil.convertStr2Date(glIncomeStatementSource.getDataDate().substring(0, 4)+"1231"));
                        incomeStatementOld.setReportFreq("FY");
                        incomeStatementOld.setYearEndFlag("Y");
                    }else{
                        //上送日期格式不正确，记入错误表
                        GlIncomeStatementError error = (GlIncomeStatementError) GlIncomeStatementSourceToGlIncomeStatementErrorConvert.INSTANCE.to(glIncomeStatementSource);
                        // Any other length, for example 7 or 10 characters, is rejected here
                        // without an exception. A null date instead throws on length() and is
                        // rejected through the catch below.
                        error.setErrorDesc("上送日期不正确");
                        glIncomeStatementErrors.add(error);
                        continue;
                    }
                    // Only rows that got a report date and frequency reach the old-format list.
                    glIncomeStatementOldList.add(incomeStatementOld);
                }catch (Exception e){
                    // An exception from conversion or date parsing affects only the current row:
                    // it becomes an error row and the loop moves on to the next record.
                    log.error(ERROR,e);
                    String errorDesc=ERROR+e.toString();
                    GlIncomeStatementError error = (GlIncomeStatementError) GlIncomeStatementSourceToGlIncomeStatementErrorConvert.INSTANCE.to(glIncomeStatementSource);
                    error.setErrorDesc(errorDesc);
                    // The description is capped at 3000 characters; for example, a 3200-character
                    // message keeps only its first 3000.
                    if(errorDesc.length()>3000){
                        error.setErrorDesc(errorDesc.substring(0,3000));
                    }
                    glIncomeStatementErrors.add(error);
                }
            }
            // Valid rows are inserted in one batch after the loop, so a bad row does not stop the
            // others in the chunk from being stored.
            incomeStatementOldService.insertAddBatch(glIncomeStatementOldList);
            if (BusiUtil.isNotNull(glIncomeStatementErrors)) {
                // Set only when this chunk rejected at least one row; nothing in this method sets
                // it back, so a later clean chunk does not clear it.
                batchContext.setParam("STATUS", "N");
                incomeStatementErrorService.insertAddBatch(glIncomeStatementErrors);
            }
        }
    }

    /**
     * 生成文件检查明细表
     */
    public void generateDetail(String sumFileType,String path, String message) {
        // The description joins type, path and message with dashes, for example
        // RPT_INCOME-path-message. Start and end share one timestamp, and batch and sequence
        // numbers both take the value of DateUtils.getDate().
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        StringBuilder result = new StringBuilder();
        result = result.append(sumFileType).append("-").append(path).append("-").append(message);
        Date date = new Date();
        bsFileCheckDetail.setStartDate(date);
        bsFileCheckDetail.setEndDate(date);
        bsFileCheckDetail.setBatchNo(DateUtils.getDate());
        bsFileCheckDetail.setSeqNo(DateUtils.getDate());
        bsFileCheckDetail.setFileName(path);
        bsFileCheckDetail.setLocalFileName(path);
        bsFileCheckDetail.setErrorDesc(result.toString());
        // The row id is drawn from a dedicated check-detail sequence.
        bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        bsFileCheckDetailDao.insert(bsFileCheckDetail);
    }
}
