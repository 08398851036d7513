/*
 * Extracts regular warehouse data during the back-dated run as a segment-based batch step. Segment
 * creation, paging and chunk writing go to NumberWarehouseFileTakeOutService with the non-regular
 * flag false and no node id. Before partitioning it loads every warehouse interface definition and
 * the EDW outbound unload file definitions, and resolves their directories for the run date. It
 * then checks each definition's filter against a fixed set of date column names and merges the
 * filter with the run date. For a table whose filtered check query returns nothing, it creates an
 * empty detail file and registers a zero-count check record.
 */
package com.dalnovex.accounting.job.service.back;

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

/**
 * @description: 补录期间数仓常规取数
 */
@Service("backRunDateNormalStep")
public class BackRunDateNormalStep extends BaseSegmentStep<GlNumWarehouseDef, GlNumWarehouseDef> {

    private static final Logger log = LoggerFactory.getLogger(BackRunDateNormalStep.class);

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

    @Resource
    private DateSqlUtil dateSqlUtil;

    @Override
    public void beforeSegmentExecute(StepContext stepContext){
        //常规取数预处理
        numberWarehouseFileTakeOutService.beforeSegmentExecute(stepContext);
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // backCondition defaults to N when absent.
        String flag = (String)partitionContext.getParam("backCondition");
        if (BusiUtil.isNull(flag)){
            flag = "N";
        }
        // false with no node id selects the regular mode, matching getPageList below.
        return numberWarehouseFileTakeOutService.createSegmentTask(false, null, flag);
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)){
            return new ArrayList<Segment>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void writeChunk(StepContext stepContext, List data) {
        numberWarehouseFileTakeOutService.writeChunk(stepContext, data);
    }

    @Override
    public List getPageList(StepContext stepContext){
        return numberWarehouseFileTakeOutService.getPageList(stepContext,false);
    }


    /**
     * Any exception here stops the loop, so later definitions get no files or registration:
     * missing file definitions, an unsupported filter, or a detail file that cannot be created.
     */
    @Override
    public void beforePartition(PartitionContext partitionContext) {
        //查询接口信息配置
        GlNumWarehouseDef glNumWarehouseDef = new GlNumWarehouseDef();
        // Queried with a new, unfilled GlNumWarehouseDef.
        List<GlNumWarehouseDef> glNumWarehouseDefs = glNumWarehouseDefDao.selectList(glNumWarehouseDef);
        List<GlFileDefine> glFileDefines = glFileDefineDao.getcolList("EOD", "UNLOAD_TABLE",FileSystemEnum.EDW.getCode(), "OUT");
        // Fails before any table is examined when no outbound file definition is configured.
        if(glFileDefines==null || glFileDefines.isEmpty()){
            throw Exceptions.createException("FILETAKEOUT0015");
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        Map<String,GlFileDefine> glFileDefineMap = new HashMap<>();
        //获取取数目录
        for(GlFileDefine glFileDefine:glFileDefines){
            // Paths are resolved for the run date and keyed by business file type; a later
            // definition with the same type replaces an earlier one. The loop below looks up the
            // keys DETAIL, SUM and OK.
            GlFileDefine glFileDefine1 = glFileDefineDao.forDateChange(glFileDefine,runDate);
            //直接存到返回的map中
            glFileDefineMap.put(glFileDefine1.getBusiFileType(),glFileDefine1);
        }
        for(GlNumWarehouseDef glNumWarehouseDef1: glNumWarehouseDefs){
            //校验筛选条件是否合法
            String conditionCol = glNumWarehouseDef1.getConditionCol();
            //如果筛选条件为空的话就可以不进行处理
            if(BusiUtil.isNull(glNumWarehouseDef1.getConditionCol())){
                // An empty filter becomes null. A non-empty filter is accepted only if it contains
                // one of the listed date column names as a substring. For example, a filter on
                // POST_DATE is merged with the run date by mergerSql, while a filter naming none
                // of them raises FILETAKEOUT0017.
                conditionCol=null;

            }else{
                //筛选条件不为空
                if(conditionCol.contains("AMEND_DATE") || conditionCol.contains("CHECK_DATE") || conditionCol.contains("DATA_DATE")
                        || conditionCol.contains("EFFECT_DATE") || conditionCol.contains("MONITOR_DATE") || conditionCol.contains("POST_DATE")
                        || conditionCol.contains("REPORT_DATE") || conditionCol.contains("RUN_DATE") || conditionCol.contains("TRAN_DATE")
                        || conditionCol.contains("TRANSFER_DATE") || conditionCol.contains("ACCESS_DATE")){

                    //合规
                    conditionCol = dateSqlUtil.mergerSql(conditionCol,runDate);
                }else{
                    //异常情况
                    throw Exceptions.createException("FILETAKEOUT0017");
                }
            }
            //无流水记录时，生成明细文件、总数文件、ok文件并登记文件校验明细
            Map<String,Object> checkParams = new HashMap<>();
            checkParams.put("tableId",glNumWarehouseDef1.getTableId());
            checkParams.put("conditionCol",conditionCol);
            // Files and registration are produced only when the check query finds no rows for this
            // table under the filter.
            if(BusiUtil.isNull(glNumWarehouseDefDao.selectList("checkForAllFlow",checkParams))) {
                GlFileDefine glFileDefineDetail = glFileDefineMap.get("DETAIL");
                // *TABLE* in the name format is replaced by the table's standard id; e.g.
                // DETAIL_*TABLE*.dat with id ACCT gives DETAIL_ACCT.dat under the DETAIL
                // definition's outside path.
                File fileDetail = new File(glFileDefineDetail.getOutsidePathFormat(),glFileDefineDetail.getOutsideNameFormat().replace("*TABLE*",glNumWarehouseDef1.getTableIdStand()));
                try{
                    // Missing parent directories are created first so that createNewFile has a
                    // directory to write into.
                    if(!fileDetail.getParentFile().exists()){
                        fileDetail.getParentFile().mkdirs();
                    }
                    // An existing detail file is left as it is and reused.
                    if(!fileDetail.exists()){
                        // If the file cannot be created, FILETAKEOUT0019 is raised with its path.
                        // An IOException is logged and raises the same error, so no registration
                        // follows.
                        if(!fileDetail.createNewFile()){
                            throw Exceptions.createException("FILETAKEOUT0019",fileDetail.getAbsolutePath());
                        }
                    }
                }catch (IOException e){
                    log.error("there has some error",e);
                    throw Exceptions.createException("FILETAKEOUT0019",fileDetail.getAbsolutePath());
                }

                GlFileDefine glFileDefineSum = glFileDefineMap.get("SUM");
                // Only the sum file path is built here; no sum file is created.
                File fileSum = new File(glFileDefineSum.getOutsidePathFormat(),glFileDefineSum.getOutsideNameFormat().replace("*TABLE*",glNumWarehouseDef1.getTableIdStand()));

                // The ok path comes from the OK definition unless BusiUtil.isNull judges fileSum
                // null. In that case it is built from the SUM definition's path, system id and run
                // date with an .ok suffix.
                GlFileDefine glFileDefineOk = glFileDefineMap.get("OK");
                File fileOk;
                if(BusiUtil.isNull(fileSum)){
                    fileOk = new File(glFileDefineSum.getOutsidePathFormat(),glFileDefineSum.getSystemId()+"_"+BusiUtil.convertDate2Str(runDate)+".ok");
                }else {
                    fileOk = new File(glFileDefineOk.getOutsidePathFormat(),glFileDefineOk.getOutsideNameFormat());
                }
                // System, business type and file type come from the DETAIL definition; the count
                // is 0 and the end flag is I.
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
                // One insert per table with no rows, made inside the loop.
                bsFileCheckDetailOutDao.insert(bsFileCheckDetailOut);
            }

        }
    }
}
