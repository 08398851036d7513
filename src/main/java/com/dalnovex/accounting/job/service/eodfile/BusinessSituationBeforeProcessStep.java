/*
 * Loads the pre-year-end business situation file into the GL report tables. getNodeIdList gives
 * one node, so the whole file is handled as a single partition. getPageList resolves the file
 * definition for the system run date and reads one page of rows from the given offset. writeChunk
 * first stores every row in the source table, then turns each row either into an old-table row
 * with currency and report date and frequency derived, or into an error row. A failed read is
 * logged as a file check detail through generateDetail, and any error rows set STATUS to N in the
 * batch context.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GLBusinessSituationSourceToGLBusinessSituationOldConvert;
import com.dalnovex.accounting.convert.GlBusinessSituationSourceToGlBusinessSituationErrorConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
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
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Description: 业务状况年结前表文件处理
 */
@Service("businessSituationBeforeProcessStep")
public class BusinessSituationBeforeProcessStep extends BatchPostFileTranHistComponent<GlBusinessSituationSource, GlBusinessSituationSource> {
    private static final Logger log = LoggerFactory.getLogger(BusinessSituationBeforeProcessStep.class);
    /**
     * 定义最大序号
     */
    private static final int MAX_INDEX = 2500;
    /**
     * 定义币种代码
     */
    private static final String BOSACN = "BOSACN";
    /**
     * 定义币种代码
     */
    private static final String BOSTCN = "BOSTCN";
    /**
     * 定义币种代码
     */
    private static final String BOSTUS = "BOSTUS";
    /**
     * 定义消息
     */
    private static final String FILE = "业务状况年结前表文件解析失败";
    /**
     * 注入支持类
     */
    @Resource
    private BusinessSituationSourceService businessSituationSourceService;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private BusinessSituationOldService businessSituationOldService;
    @Resource
    private BusinessSituationErrorService businessSituationErrorService;
    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private GlStor glStor;

    /**
     * The whole file is one node; getPageList finds the file itself.
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String center) {
        // This node id is the same business type that getPageList and the total check step use to
        // look up the file definition.
        return Collections.singletonList("RPT_BUSINESS_BEFORE");
    }

    /**
     * Reads one page of rows, with the page size taken from the step's runtime properties. Any
     * exception during the read is caught and recorded, and the method then returns an empty list
     * instead of failing the step.
     */
    @Override
    public List<GlBusinessSituationSource> getPageList(StepContext stepContext, int offset) {
        //获取日期
        Date runDate = glStor.getGlSystem().getRunDate();
        //文件定义
        GlFileDefine glFileDefinePo = new GlFileDefine();
        glFileDefinePo.setBusiType("RPT_BUSINESS_BEFORE");
        glFileDefinePo.setSystemId("GL");
        // The definition is looked up by business type and system id GL, and is then passed
        // through forDateChange so that it resolves for the run date.
        GlFileDefine detailFileDefine = glFileDefineDao.selectOne(glFileDefinePo);
        //按运行日期转换文件定义
        detailFileDefine = glFileDefineDao.forDateChange(detailFileDefine, runDate);
        // The full path is the resolved inside path format followed by the inside name format,
        // joined with no separator.
        String detailPath = detailFileDefine.getInsidePathFormat() + detailFileDefine.getInsideNameFormat();
        //返回值
        List<GlBusinessSituationSource> glBusinessSituationSourceList = new ArrayList<>();
        try {
            // The reader comes from the GL system definition, and the read starts at the page
            // offset that the batch framework passes in.
            SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef("GL");
            //流文件读取
            glBusinessSituationSourceList = systemCommentService.readBusinessSituation(detailPath, offset,
                    stepContext.getRuntimeProperties().getPageSize());
        } catch (Exception e) {
            //明细记录
            this.generateDetail("RPT_BUSINESS_BEFORE", detailPath, FILE);
        }
        // This is still the empty list created above when the read threw.
        return glBusinessSituationSourceList;
    }

    /**
     * Every row in the chunk goes into the source table before validation, so invalid rows are
     * kept there too. After that, each row ends up either in the old table or in the error list,
     * and the error list is written once at the end of the chunk.
     */
    @Override
    public void writeChunk(StepContext batchContext, List<GlBusinessSituationSource> item) {
        List<GlBusinessSituationError> glBusinessSituationErrors = new ArrayList<>();
        // A null or empty chunk writes nothing, so it adds no errors and leaves STATUS unchanged.
        if (BusiUtil.isNotNull(item)) {
            //先将源数据批量入库
            businessSituationSourceService.insertAddBatch(item);
            for (GlBusinessSituationSource glBusinessSituationSource : item) {
                //字段校验
                if (!BusiUtil.isNotNullAll(glBusinessSituationSource.getBranch(),
                        glBusinessSituationSource.getCurrCode(), glBusinessSituationSource.getGlCode())) {
                    // The row is rejected when branch, currency code or GL code is missing.
                    GlBusinessSituationError error = GlBusinessSituationSourceToGlBusinessSituationErrorConvert.INSTANCE.to(glBusinessSituationSource);
                    // nvl keeps an index id that came through the conversion and draws a new error
                    // sequence value only when it is null.
                    error.setGlIndexId(BusiUtil.nvl(error.getGlIndexId(), GlSequences.getGlBusinessSituationErrorSeq()));
                    error.setErrorDesc("存在必输项为空");
                    glBusinessSituationErrors.add(error);
                } else {
                    GlBusinessSituationOld glBusinessSituationOld = GLBusinessSituationSourceToGLBusinessSituationOldConvert.INSTANCE.to(glBusinessSituationSource);
                    // As with error rows, a new old-table sequence value is drawn only when the
                    // converted index id is null.
                    glBusinessSituationOld.setGlIndexId(BusiUtil.nvl(glBusinessSituationOld.getGlIndexId(), GlSequences.getGlBusinessSituationOldSeq()));
                    //币种赋值
                    if (BusiUtil.isEquals(BOSACN, glBusinessSituationSource.getCurrCode())) {
                        // Only the three listed currency codes are remapped; any other code leaves
                        // ccy as the converter set it.
                        glBusinessSituationOld.setCcy("CBT");
                    } else if (BusiUtil.isEquals(BOSTCN, glBusinessSituationSource.getCurrCode())) {
                        glBusinessSituationOld.setCcy("OCT");
                    } else if (BusiUtil.isEquals(BOSTUS, glBusinessSituationSource.getCurrCode())) {
                        glBusinessSituationOld.setCcy("UBT");
                    }
                    //赋值是否年结
                    glBusinessSituationOld.setYearEndFlag("Y");
                    // The length of the data date picks the report frequency: 8 is daily, 6 is
                    // monthly, 5 is quarterly or special, and 4 is yearly. A null date or any
                    // other length sets no frequency.
                    if (glBusinessSituationSource.getDataDate() == null) {
                        // Without a data date no frequency is set, so the row goes to the error table.
                        log.error("上送日期不正确");
                    } else if (glBusinessSituationSource.getDataDate().length() == 8) {
                        //日报
                        glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate()));
                        // An eight-character value is parsed as a full date and used as the report
                        // date as it stands.
                        glBusinessSituationOld.setReportFreq("DL");
                    } else if (glBusinessSituationSource.getDataDate().length() == 6) {
                        //月报
                        glBusinessSituationOld.setReportDate(DateUtils.getMonthLastDay(BusiUtil.convertStr3Date(glBusinessSituationSource.getDataDate())));
                        // A six-character value is parsed by convertStr3Date and then moved to the
                        // last day of that month.
                        glBusinessSituationOld.setReportFreq("ML");
                    } else if (glBusinessSituationSource.getDataDate().length() == 5) {
                        //季报
                        switch (glBusinessSituationSource.getDataDate().substring(4, 5)) {
                            // For five characters, the first four are the year and the fifth picks
                            // the period end. For example, a fifth character of 3 gives September
                            // 30 of that year as a quarterly report.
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

                            // Code 5 gives the same June 30 date as quarter 2, but with frequency
                            // HY instead of QL.
                            case "5":
                                // 6.30半年报
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "0630"));
                                glBusinessSituationOld.setReportFreq("HY");
                                break;

                            // Code 7 gives November 30 and stores the literal frequency 待定.
                            case "7":
                                //11.30待定
                                glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "1130"));
                                glBusinessSituationOld.setReportFreq("待定");
                                break;

                            // For any other digit no frequency is set, so the row goes to the
                            // error table below.
                            default:
                                //报错上送日期不正确
                                log.error("上送日期不正确");
                                break;
                        }
                    } else if (glBusinessSituationSource.getDataDate().length() == 4) {
                        //年报及年报年结
                        glBusinessSituationOld.setReportDate(BusiUtil.convertStr2Date(glBusinessSituationSource.getDataDate().substring(0, 4) + "1231"));
                        // A four-character value is the year, and its report date is December 31
                        // of that year.
                        glBusinessSituationOld.setReportFreq("FY");
                        //赋值是否年结
                        glBusinessSituationOld.setYearEndFlag("Y");
                    }
                    // This check catches every row for which no branch above set a frequency: a
                    // null date, an unsupported length, or an unmatched fifth digit.
                    if (glBusinessSituationOld.getReportFreq() == null) {
                        GlBusinessSituationError error = GlBusinessSituationSourceToGlBusinessSituationErrorConvert.INSTANCE.to(glBusinessSituationSource);
                        error.setGlIndexId(BusiUtil.nvl(error.getGlIndexId(), GlSequences.getGlBusinessSituationErrorSeq()));
                        error.setErrorDesc("上送日期不正确");
                        glBusinessSituationErrors.add(error);
                        // continue skips the old-table insert, so a rejected row is stored only in
                        // the source and error tables.
                        continue;
                    }
                    // Valid rows are inserted one at a time, while error rows are batch-inserted
                    // at the end of the chunk.
                    businessSituationOldService.insert(glBusinessSituationOld);
                }
            }
        }
        // STATUS is set to N only in a chunk that produced at least one error. Nothing here sets
        // it back for later clean chunks.
        if (BusiUtil.isNotNull(glBusinessSituationErrors)) {
            //存在错误数据时标记状态并写入错误表
            batchContext.setParam("STATUS", "N");
            businessSituationErrorService.insertAddBatch(glBusinessSituationErrors);
        }
    }

    /**
     * 功能描述: 生成校验明细
     */
    public void generateDetail(String sumFileType, String path, String message) {
        // Records one file check detail row. Its error description is the file type, path and
        // message joined by hyphens, for example RPT_BUSINESS_BEFORE-path-message.
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        StringBuilder result = new StringBuilder();
        result = result.append(sumFileType).append("-").append(path).append("-").append(message);
        //批量号
        bsFileCheckDetail.setBatchNo(DateUtils.getDate());
        //序号
        bsFileCheckDetail.setSeqNo(DateUtils.getDate());
        //文件名称
        bsFileCheckDetail.setFileName(path);
        //本地文件名称
        bsFileCheckDetail.setLocalFileName(path);
        //返回结果
        bsFileCheckDetail.setErrorDesc(result.toString());
        // Batch number and sequence number both come from DateUtils.getDate(), so the unique index
        // id is taken from its own sequence.
        bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        bsFileCheckDetailDao.insert(bsFileCheckDetail);
    }
}
