/*
 * Runs the number-warehouse take-out as a segmented batch step. Before partitioning, it resolves
 * the outbound EDW file definitions for the run date. For every warehouse table whose date
 * condition selects no rows, it creates an empty detail file and inserts a check record with a
 * count of zero. Segment creation, paging and chunk writing are all handed to
 * NumberWarehouseFileTakeOutService, and each segment it returns is processed whole as its own
 * sub-segment. The backCondition parameter is read twice: equal to Y it picks the last run date in
 * beforePartition, and, defaulted to N, it is passed to segment creation.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlNumWarehouseDef;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailOutDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlNumWarehouseDefDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.filetakeout.api.NumberWarehouseFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.util.DateSqlUtil;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("UnNumWarehouseFileNormalStep")
public class UnNumWarehouseFileNormalStep extends BaseSegmentStep<GlNumWarehouseDef, GlNumWarehouseDef> {

    private static final Logger log = LoggerFactory.getLogger(UnNumWarehouseFileNormalStep.class);

    /**
     * Does the actual take-out work; the segment, page and chunk callbacks below forward to it.
     */
    @Resource
    private NumberWarehouseFileTakeOutService numberWarehouseFileTakeOutService;
    @Resource
    private GlNumWarehouseDefDao glNumWarehouseDefDao;
    @Resource
    private BsFileCheckDetailOutDao bsFileCheckDetailOutDao;
    @Resource
    private GlStor glStor;

    @Resource
    private GlFileDefineDao glFileDefineDao;

    /**
     * Replaces date placeholders in a table's condition with the chosen run date.
     */
    @Resource
    private DateSqlUtil dateSqlUtil;

    /**
     * Has no logic of its own; any per-segment preparation lives in the service.
     */
    public void beforeSegmentExecute(StepContext stepContext) {
        numberWarehouseFileTakeOutService.beforeSegmentExecute(stepContext);
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // A missing or empty backCondition becomes N, so the service always receives a non-null
        // flag; the other two arguments are fixed at false and null for this step.
        String flag = (String) partitionContext.getParam("backCondition");
        if (BusiUtil.isNull(flag)) {
            flag = "N";
        }
        return this.numberWarehouseFileTakeOutService.createSegmentTask(false, null, flag);
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        // With no segment on the context the list is empty and nothing is processed; otherwise the
        // segment is processed as one piece and never split further.
        if (Objects.isNull(segment)) {
            return new ArrayList();
        }
        List<Segment> segments = new ArrayList();
        segments.add(segment);
        return segments;
    }

    public void writeChunk(StepContext stepContext, List data) {
        this.numberWarehouseFileTakeOutService.writeChunk(stepContext, data);
    }

    public List getPageList(StepContext stepContext) {
        // Paging is left entirely to the service, always called with false from this step.
        return this.numberWarehouseFileTakeOutService.getPageList(stepContext, false);
    }

    /**
     * Runs once before partitioning and prepares empty outputs for tables with nothing to export,
     * so those tables still get a check record for the run date. It throws at the first bad
     * condition or file error, and records already inserted for earlier tables stay in place.
     */
    @Override
    public void beforePartition(PartitionContext partitionContext) {
        //   读取仓库定义表
        List<GlNumWarehouseDef> glNumWarehouseDefs = glNumWarehouseDefDao.selectList(new GlNumWarehouseDef());
        //   获取outBound的数据交换表 对应文件格式
        List<GlFileDefine> glFileDefines = glFileDefineDao.getcolList("EOD", "UNLOAD_TABLE", FileSystemEnum.EDW.getCode(), "OUT");
        // Y selects the last run date below; any other value, including null, selects the current
        // run date.
        String flag = (String) partitionContext.getParam("backCondition");

        // Without any outbound file definition the step fails with FILETAKEOUT0015 before a single
        // table is examined.
        if (glFileDefines == null || glFileDefines.isEmpty()) {
            throw Exceptions.createException("FILETAKEOUT0015");
        } else {
            Date runDate;
            if (BusiUtil.isEquals(flag, "Y")) {
                runDate = this.glStor.getGlSystem().getLastRunDate();
            } else {
                runDate = this.glStor.getGlSystem().getRunDate();
            }
            //      按业务文件类型存储文件定义
            Map<String, GlFileDefine> glFileDefineMap = new HashMap<>();
            for (GlFileDefine glFileDefine : glFileDefines) {
                // Each definition is adjusted for the run date before being keyed by business file
                // type; if two definitions share a type, the later one in the list wins.
                GlFileDefine glFileDefine1 = glFileDefineDao.forDateChange(glFileDefine, runDate);
                glFileDefineMap.put(glFileDefine1.getBusiFileType(), glFileDefine1);
            }
            //       循环遍历每一个表
            for (GlNumWarehouseDef glNumWarehouseDef : glNumWarehouseDefs) {
                // 进行日期判断   判断条件中的日期字段是否符合原有的日期筛选字段
                String conditionCol = glNumWarehouseDef.getConditionCol();
                // An empty condition becomes null, so checkForAllFlow receives a null condition
                // for that table.
                if (BusiUtil.isNull(glNumWarehouseDef.getConditionCol())) {
                    conditionCol = null;
                } else {
                    // The match is by substring, so a condition naming a longer column such as
                    // OPEN_TRAN_DATE is accepted through TRAN_DATE as well; a condition containing
                    // none of these fails with FILETAKEOUT0017 and aborts the remaining tables.
                    if (conditionCol.contains("AMEND_DATE") || conditionCol.contains("CHECK_DATE"
                    ) || conditionCol.contains("DATA_DATE") || conditionCol.contains("EFFECT_DATE"
                    ) || conditionCol.contains("MONITOR_DATE") || conditionCol.contains("POST_DATE"
                    ) || conditionCol.contains("REPORT_DATE") || conditionCol.contains("RUN_DATE"
                    ) || conditionCol.contains("TRAN_DATE") || conditionCol.contains("TRANSFER_DATE"
                    ) || conditionCol.contains("ACCESS_DATE") || conditionCol.contains("OPEN_TRAN_DATE"
                    ) || conditionCol.contains("ACCR_DATE") || conditionCol.contains("OPEN_DATE"
                    ) || conditionCol.contains("LAST_CHANGE_DATE") || conditionCol.contains("BACKUP_DATE"
                    ) || conditionCol.contains("START_DATE") || conditionCol.contains("AMORT_ACR_DATE")) {
                        //                用日期动态替换 占位符
                        conditionCol = dateSqlUtil.mergerSql(conditionCol, runDate);
                    } else {
                        throw Exceptions.createException("FILETAKEOUT0017");
                    }
                }
                Map<String, Object> checkParams = new HashMap<>();
                checkParams.put("tableId", glNumWarehouseDef.getTableId());
                checkParams.put("conditionCol", conditionCol);
                // Rows matching the table and its resolved condition; only an empty result leads
                // to the empty-file and check-record path below.
                List lstData = glNumWarehouseDefDao.selectList("checkForAllFlow", checkParams);
                //                判断数据表中是否存在 该变量的判断条件下的数据
                if (BusiUtil.isNull(lstData)) {
                    //                    改表没有数据,无需进行下一步处理,记录一下checkDetailOut然后跳过
                    GlFileDefine glFileDefineDetail = glFileDefineMap.get("DETAIL");
                    //                拼装文件名称  创建空的明细文件
                    File fileDetail = new File(glFileDefineDetail.getOutsidePathFormat(),
                            glFileDefineDetail.getOutsideNameFormat().replace("*TABLE*", glNumWarehouseDef.getTableIdStand()));
                    try {
                        // Missing parent directories are created first so that createNewFile does
                        // not fail on a missing path.
                        if (!fileDetail.getParentFile().exists()) {
                            fileDetail.getParentFile().mkdirs();
                        }
                        // An existing detail file is left as it is rather than recreated.
                        if (!fileDetail.exists()) {
                            // If createNewFile returns false, FILETAKEOUT0019 is raised with the
                            // path. An IOException is logged and raises the same error, so no
                            // check record is inserted.
                            if (!fileDetail.createNewFile()) {
                                throw Exceptions.createException("FILETAKEOUT0019", new Object[]{fileDetail.getAbsolutePath()});
                            }
                        }
                    } catch (IOException e) {
                        log.error("there has some error", e);
                        throw Exceptions.createException("FILETAKEOUT0019", new Object[]{fileDetail.getAbsolutePath()});
                    }

                    //                动态拼装summary文件名称
                    GlFileDefine glFileDefineSum = glFileDefineMap.get("SUM");
                    // Only the summary file name is built and recorded; no summary file is created
                    // here.
                    File fileSum = new File(glFileDefineSum.getOutsidePathFormat(),
                            glFileDefineSum.getOutsideNameFormat().replace("*TABLE*", glNumWarehouseDef.getTableIdStand()));
                    GlFileDefine glFileDefineOk = glFileDefineMap.get("OK");
                    File fileOk;
                    // Without an OK definition, the OK file sits in the summary path and is named
                    // from the summary's system id and the run date, as systemId_date.ok.
                    // Otherwise the OK definition's name format is used as is, with no table
                    // substitution.
                    if (BusiUtil.isNull(glFileDefineOk)) {
                        fileOk = new File(glFileDefineSum.getOutsidePathFormat(),
                                glFileDefineSum.getSystemId() + "_" + BusiUtil.convertDate2Str(runDate) + ".ok");
                    } else {
                        fileOk = new File(glFileDefineOk.getOutsidePathFormat(), glFileDefineOk.getOutsideNameFormat());
                    }
                    // The check record takes its system, business type and file type from the
                    // DETAIL definition and stores the three absolute file names.
                    BsFileCheckDetailOut bsFileCheckDetailOut = new BsFileCheckDetailOut();
                    bsFileCheckDetailOut.setSystemId(glFileDefineDetail.getSystemId());
                    bsFileCheckDetailOut.setBusiType(glFileDefineDetail.getBusiType());
                    bsFileCheckDetailOut.setFileType(glFileDefineDetail.getFileType());
                    bsFileCheckDetailOut.setTranDate(runDate);
                    bsFileCheckDetailOut.setEndFlag("I");
                    bsFileCheckDetailOut.setNum(0);
                    bsFileCheckDetailOut.setDetailFileName(fileDetail.getAbsolutePath());
                    bsFileCheckDetailOut.setSumFileName(fileSum.getAbsolutePath());
                    bsFileCheckDetailOut.setOkFileName(fileOk.getAbsolutePath());
                    // One record is inserted for each empty table every time this method runs.
                    bsFileCheckDetailOutDao.insert(bsFileCheckDetailOut);
                }
            }
        }
    }
}
