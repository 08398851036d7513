/*
 * Loads a business-situation report file into the report tables as a partitioned batch step.
 * getNodeIdList works out a single file path from the RPT_BUSINESS file definition and the last
 * run date. getPageList reads that file page by page through the GL system's comment service.
 * writeChunk stores every raw row, then checks each one and turns it into either an old-format row
 * or an error row. A page that cannot be read is recorded as a file-check detail row by
 * generateDetail, and afterPartition clears the error and source tables plus the old-format and
 * check-result rows dated at the last run date.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GLBusinessSituationSourceToGLBusinessSituationOldConvert;
import com.dalnovex.accounting.convert.GlBusinessSituationSourceToGlBusinessSituationErrorConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationCheckResult;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationError;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationOld;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.report.api.BusinessSituationErrorService;
import com.dalnovex.accounting.report.api.BusinessSituationOldService;
import com.dalnovex.accounting.report.api.BusinessSituationSourceService;
import com.dalnovex.accounting.report.dao.GlBusinessSituationCheckResultDao;
import com.dalnovex.accounting.report.dao.GlBusinessSituationErrorDao;
import com.dalnovex.accounting.report.dao.GlBusinessSituationOldDao;
import com.dalnovex.accounting.report.dao.GlBusinessSituationSourceDao;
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

@Service("businessSituationProcessStep")
public class BusinessSituationProcessStep extends BatchPostFileTranHistComponent<GlBusinessSituationSource, GlBusinessSituationSource> {
    private static final Logger log = LoggerFactory.getLogger(BusinessSituationProcessStep.class);

    private static final int MAX_INDEX = 2500;
    /**
     * Three source currency codes that writeChunk maps to their own ccy values; every other
     * currency code is copied into ccy unchanged.
     */
    private static final String BOSACN = "BOSACN";
    private static final String BOSTCN = "BOSTCN";
    private static final String BOSTUS = "BOSTUS";
    /**
     * FILE is the message generateDetail records when a page cannot be read; ERROR starts the
     * description of any row whose conversion throws.
     */
    private static final String FILE = "业务状况表文件解析失败";
    private static final String ERROR = "业务状况表文件解析入库异常请检查文件格式是否正确";
    @Resource
    private BusinessSituationSourceService businessSituationSourceService;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private BusinessSituationOldService businessSituationOldService;
    @Resource
    private GlBusinessSituationOldDao glBusinessSituationOldDao;
    @Resource
    private BusinessSituationErrorService businessSituationErrorService;
    /**
     * Supplies the last run date, which is used both to locate the file and to limit which
     * old-format and check-result rows are deleted.
     */
    @Resource
    private GlStor glStor;
    @Resource
    private GlFileDefineDao glFileDefineDao;

    @Resource
    private GlBusinessSituationSourceDao glBusinessSituationSourceDao;

    @Resource
    private GlBusinessSituationErrorDao glBusinessSituationErrorDao;

    @Resource
    private GlBusinessSituationCheckResultDao glBusinessSituationCheckResultDao;

    /**
     * Calls the parent hook first, then deletes every error row, deletes source rows through the
     * deleteAllDate statement with an empty example object, and deletes old-format and
     * check-result rows whose report date equals the last run date. Rows of other report dates in
     * those two tables are not matched by these examples.
     */
    @Override
    public void afterPartition(PartitionContext batchContext) {
        super.afterPartition(batchContext);
        Date lastRunDate = glStor.getGlSystem().getLastRunDate();
        glBusinessSituationErrorDao.deleteAll();
        glBusinessSituationSourceDao.delete("deleteAllDate",new GlBusinessSituationSource());
        GlBusinessSituationOld glBusinessSituationOld = new GlBusinessSituationOld();
        glBusinessSituationOld.setReportDate(lastRunDate);
        glBusinessSituationOldDao.delete(glBusinessSituationOld);
        GlBusinessSituationCheckResult glBusinessSituationCheckResult = new GlBusinessSituationCheckResult();
        glBusinessSituationCheckResult.setReportDate(lastRunDate);
        glBusinessSituationCheckResultDao.delete(glBusinessSituationCheckResult);
    }

    /**
     * Always returns a one-element list. The RPT_BUSINESS definition for system GL is fetched,
     * resolved for the last run date by forDateChange, and its inside path format and inside name
     * format are joined with no separator added between them.
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String center) {
        //存放返回的文件名称列表
        List<String> files = new ArrayList<>();
        Date runDate = glStor.getGlSystem().getLastRunDate();
        GlFileDefine glFileDefinePo = new GlFileDefine();
        glFileDefinePo.setBusiType("RPT_BUSINESS");
        glFileDefinePo.setSystemId("GL");
        GlFileDefine detailFileDefine = glFileDefineDao.selectOne(glFileDefinePo);
        detailFileDefine = glFileDefineDao.forDateChange(detailFileDefine, runDate);
        String detailPath = detailFileDefine.getInsidePathFormat() + detailFileDefine.getInsideNameFormat();
        files.add(detailPath);
        return files;
    }

    /**
     * The node id is the path built by getNodeIdList. Index and the runtime page size pick the
     * page. Any exception is logged and recorded through generateDetail, and an empty list is
     * returned, so the exception never reaches the caller.
     */
    @Override
    public List<GlBusinessSituationSource> getPageList(StepContext stepContext, int index) {
        String detailPath = stepContext.getDataLocation().getNodeId();
        List<GlBusinessSituationSource> glBusinessSituationSourceList = new ArrayList<>();
        try {
            //获取单个系统管控类
            SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef("GL");
            glBusinessSituationSourceList = systemCommentService.readBusinessSituation(detailPath, index, stepContext.getRuntimeProperties().getPageSize());
        } catch (Exception e) {
            log.error("读取文件内容失败" + e);
            generateDetail("RPT_BUSINESS", detailPath, FILE);
        }
        return glBusinessSituationSourceList;
    }

    /**
     * All work is skipped when BusiUtil.isNotNull rejects the chunk. Otherwise every row is first
     * saved as a source row, then either converted into the old-format list or collected as an
     * error row, and both lists are written at the end.
     */
    @Override
    public void writeChunk(StepContext batchContext, List<GlBusinessSituationSource> item) {
        Date nowDate = new Date();
        List<GlBusinessSituationError> glBusinessSituationErrors = new ArrayList<>();
        if (BusiUtil.isNotNull(item)) {
            // glCode is filled from subCode before anything else, so the raw insert and the
            // required-field check below both see it.
            item.stream().forEach(glBusinessSituationSource1 -> {
                glBusinessSituationSource1.setGlCode(glBusinessSituationSource1.getSubCode());
            });
            List<GlBusinessSituationOld> glBusinessSituationOldList = new ArrayList<>();
            // All rows are inserted as source rows before any check, so the source table holds
            // rows that later end up in the error table too.
            businessSituationSourceService.insertAddBatch(item);
            for (GlBusinessSituationSource glBusinessSituationSource : item) {
                try {
                    // A row with no branch, currency or gl code becomes an error row. The continue
                    // skips conversion and date handling for it.
                    if (!BusiUtil.isNotNullAll(glBusinessSituationSource.getBranch(), glBusinessSituationSource.getCurrCode(), glBusinessSituationSource.getGlCode())) {
                        GlBusinessSituationError error = GlBusinessSituationSourceToGlBusinessSituationErrorConvert.INSTANCE.to(glBusinessSituationSource);
                        error.setErrorDesc("文件存在必输项为空，请检查文件");
                        error.setGlIndexId((Long) BusiUtil.nvl(error.getGlIndexId(), GlSequences.getGlBusinessSituationErrorSeq()));
                        glBusinessSituationErrors.add(error);
                        continue;
                    }
                    GlBusinessSituationOld glBusinessSituationOld = GLBusinessSituationSourceToGLBusinessSituationOldConvert.INSTANCE.to(glBusinessSituationSource);
                    // The sequence call is a method argument, so Java evaluates it for every row,
                    // even when the converted id is kept.
                    glBusinessSituationOld.setGlIndexId((Long) BusiUtil.nvl(glBusinessSituationOld.getGlIndexId(), GlSequences.getGlBusinessSituationOldSeq()));
                    // Example: currency BOSTCN gives ccy OCT, while any code other than the three
                    // constants is stored as is.
                    if (BusiUtil.isEquals(BOSACN, glBusinessSituationSource.getCurrCode())) {
                        glBusinessSituationOld.setCcy("CBT");
                    } else if (BusiUtil.isEquals(BOSTCN, glBusinessSituationSource.getCurrCode())) {
                        glBusinessSituationOld.setCcy("OCT");
                    } else if (BusiUtil.isEquals(BOSTUS, glBusinessSituationSource.getCurrCode())) {
                        glBusinessSituationOld.setCcy("UBT");
                    } else {
                        glBusinessSituationOld.setCcy(glBusinessSituationSource.getCurrCode());
                    }
                    glBusinessSituationOld.setYearEndFlag("N");
                    // The length of dataDate picks the frequency. Eight characters is a day (DL),
                    // six is a month moved to its last day (ML), five is a year plus a period
                    // code, and four is a full year. A null dataDate throws on length() and
                    // becomes an error row in the catch.
                    if (glBusinessSituationSource.getDataDate().length() == 8) {
                        glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate()));
                        glBusinessSituationOld.setReportFreq("DL");
                    } else if (glBusinessSituationSource.getDataDate().length() == 6) {
                        glBusinessSituationOld.setReportDate(DateUtils.getMonthLastDay(BusiUtil.convertStr3Date(glBusinessSituationSource.getDataDate())));
                        glBusinessSituationOld.setReportFreq("ML");
                    } else if (glBusinessSituationSource.getDataDate().length() == 5) {
                        // The fifth character is the period code. Codes 1 to 4 are quarter ends
                        // (QL), 5 and 6 are half-year ends (HY), and 7 is 30 November (TB).
                        // Example: "20243" becomes "20240930" with QL.
                        switch (glBusinessSituationSource.getDataDate().substring(4, 5)) {
                            case "1":
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "0331"));
                                glBusinessSituationOld.setReportFreq("QL");
                                break;
                            case "2":
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "0630"));
                                glBusinessSituationOld.setReportFreq("QL");
                                break;
                            case "3":
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "0930"));
                                glBusinessSituationOld.setReportFreq("QL");
                                break;
                            case "4":
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "1231"));
                                glBusinessSituationOld.setReportFreq("QL");
                                break;
                            case "5":
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "0630"));
                                glBusinessSituationOld.setReportFreq("HY");
                                break;
                            case "6":
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "1231"));
                                glBusinessSituationOld.setReportFreq("HY");
                                break;
                            case "7":
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "1130"));
                                glBusinessSituationOld.setReportFreq("TB");
                                break;
                            // Logged and thrown, so the catch below turns the row into an error
                            // row.
                            default:
                                log.error("上送日期不正确");
                                throw new IllegalArgumentException("上送日期不正确");
                        }
                    } else if (glBusinessSituationSource.getDataDate().length() == 4) {
                        // Example: "2024" becomes "20241231" with FY. This is the only branch that
                        // sets the year-end flag to Y.
                        glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "1231"));
                        glBusinessSituationOld.setReportFreq("FY");
                        glBusinessSituationOld.setYearEndFlag("Y");
                    } else {
                        // Any other length goes to the error table through the catch.
                        throw new IllegalArgumentException("上送日期不正确");
                    }
                    // Only rows that passed every check and every date branch reach this list.
                    glBusinessSituationOldList.add(glBusinessSituationOld);
                } catch (Exception e) {
                    log.error(ERROR, e);
                    String errorDesc = ERROR + e.toString();
                    GlBusinessSituationError error = GlBusinessSituationSourceToGlBusinessSituationErrorConvert.INSTANCE.to(glBusinessSituationSource);
                    error.setErrorDesc(errorDesc);
                    if (errorDesc.length() > 3000) {
                        error.setErrorDesc(errorDesc.substring(0, 3000));
                    }
                    error.setGlIndexId((Long) BusiUtil.nvl(error.getGlIndexId(), GlSequences.getGlBusinessSituationErrorSeq()));
                    glBusinessSituationErrors.add(error);
                }
            }
            // The old-format list goes to insertAddBatch even when it is empty. STATUS is set to N
            // on the step context only when at least one error row exists, and it is set before
            // those errors are inserted.
            businessSituationOldService.insertAddBatch(glBusinessSituationOldList);
            if (BusiUtil.isNotNull(glBusinessSituationErrors)) {
                batchContext.setParam("STATUS", "N");
                businessSituationErrorService.insertAddBatch(glBusinessSituationErrors);
            }
        }
    }

    /**
     * Inserts one file-check detail row for a file that failed. The description is type, path and
     * message joined by hyphens, for example "RPT_BUSINESS-" + path + "-" + FILE. Start and end
     * hold the same instant, batch and sequence numbers both come from DateUtils.getDate(), and
     * the id comes from the detail sequence.
     */
    public void generateDetail(String sumFileType, String path, String message) {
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
        bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        bsFileCheckDetailDao.insert(bsFileCheckDetail);
    }
}
