/*
 * Unloads warehouse tables into per-table detail files across segmented batch steps.
 * createSegmentTask makes one segment per selected table definition, with the table id as segment
 * start. beforeSegmentExecute empties the table's file and resets or creates its registration.
 * getPageList reads the table's rows under its date condition, and writeChunk writes each chunk
 * and passes its size to the registration. Each step finds the table again from the segment and
 * the path from the EDW UNLOAD_TABLE definitions. The steps therefore share state only through the
 * file and its registration row.
 */
package com.dalnovex.accounting.engine.filetakeout.service;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlNumWarehouseDef;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailOutDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlNumWarehouseDefDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.filetakeout.api.NumberWarehouseFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.util.DateSqlUtil;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 数仓卸数
 */
@Service
public class NumberWarehouseFileTakeOutServiceImpl implements NumberWarehouseFileTakeOutService {

    @Resource
    private GlNumWarehouseDefDao glNumWarehouseDefDao;
    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private BsFileCheckDetailOutDao bsFileCheckDetailOutDao;
    @Resource
    private DateSqlUtil dateSqlUtil;
    @Resource
    private GlStor glStor;

    @Override
    public void beforeSegmentExecute(StepContext stepContext) {
        GlNumWarehouseDef def = def(stepContext);
        File detail = detailFile(def);
        try {
            // Parent directories are created first so the write cannot fail on a missing folder.
            // Writing an empty array creates the file or truncates an existing one to zero length.
            Files.createDirectories(detail.getAbsoluteFile().getParentFile().toPath());
            Files.write(detail.toPath(), new byte[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // An update count of 0 means no registration exists yet for this absolute path, and only
        // then is one inserted, so a rerun reuses the existing row.
        if (updateNum(detail, 0, false) == 0) {
            register(def, detail);
        }
    }

    @Override
    public List<Segment> createSegmentTask(boolean complex, String nodeId, String backCondition) {
        List<Segment> segments = new ArrayList<>();
        for (GlNumWarehouseDef def : glNumWarehouseDefDao.selectList(new GlNumWarehouseDef())) {
            // A table is taken when its complex flag matches the requested kind, and when
            // backCondition is Y it must also have a condition column. For example, with complex
            // false and backCondition Y, a table flagged N without a condition column is skipped.
            if (complex == BusiUtil.isEqualY(def.getComplexFlag())
                    && (!BusiUtil.isEqualY(backCondition) || BusiUtil.isNotNull(def.getConditionCol()))) {
                // Segment start and end are both the table id, which def() reads back from the
                // segment start.
                segments.add(new Segment(def.getTableId(), def.getTableId(), 1));
            }
        }
        return segments;
    }

    @Override
    public List getPageList(StepContext stepContext, boolean complex) {
        GlNumWarehouseDef def = def(stepContext);
        Map<String, Object> param = new HashMap<>();
        param.put("tableId", def.getTableId());
        // Without a condition column the statement gets null; otherwise each *DATE* in the
        // condition becomes the quoted run date.
        param.put("conditionCol", BusiUtil.isNull(def.getConditionCol()) ? null
                : dateSqlUtil.mergerSql(def.getConditionCol(), glStor.getGlSystem().getRunDate()));
        return glNumWarehouseDefDao.selectList("selectTableRows", param);
    }

    @Override
    public void writeChunk(StepContext stepContext, List data) {
        File detail = detailFile(def(stepContext));
        // Chunks go into the file emptied before the segment, and each chunk's size is passed with
        // add set to true for the registered row count.
        FileUtil.write(detail.getPath(), data, true);
        updateNum(detail, data.size(), true);
    }

    private GlNumWarehouseDef def(StepContext stepContext) {
        GlNumWarehouseDef key = new GlNumWarehouseDef();
        // String.valueOf turns the segment start back into the table id key; an unknown id stops
        // with FILETAKEOUT0001 carrying that id.
        key.setTableId(String.valueOf(stepContext.getSegment().getSegmentStart()));
        GlNumWarehouseDef def = glNumWarehouseDefDao.selectByPrimaryKey(key);
        if (def == null) {
            throw Exceptions.createException("FILETAKEOUT0001", key.getTableId());
        }
        return def;
    }

    /**
     * 表的明细文件：数仓卸数明细文件定义的路径与文件名，*TABLE*为表在文件中的名称
     */
    private File detailFile(GlNumWarehouseDef def) {
        // Of the EDW outbound UNLOAD_TABLE definitions, the first of type DETAIL is used, and
        // having none stops with FILETAKEOUT0015.
        for (GlFileDefine define : glFileDefineDao.getcolList("EOD", "UNLOAD_TABLE", FileSystemEnum.EDW.getCode(), "OUT")) {
            if ("DETAIL".equals(define.getBusiFileType())) {
                glFileDefineDao.forDateChange(define, glStor.getGlSystem().getRunDate());
                // The name gets the table's standard name in place of *TABLE*, so for example
                // X_*TABLE*.dat for table name ACCT becomes X_ACCT.dat.
                return new File(define.getOutsidePathFormat(), define.getOutsideNameFormat().replace("*TABLE*", def.getTableIdStand()));
            }
        }
        throw Exceptions.createException("FILETAKEOUT0015");
    }

    /**
     * 登记表的明细文件(行数0)及其汇总、完成标志文件，如同卸数前登记无数据的表
     */
    private void register(GlNumWarehouseDef def, File detail) {
        Date runDate = glStor.getGlSystem().getRunDate();
        Map<String, GlFileDefine> defines = new HashMap<>();
        for (GlFileDefine define : glFileDefineDao.getcolList("EOD", "UNLOAD_TABLE", FileSystemEnum.EDW.getCode(), "OUT")) {
            // Definitions are keyed by busi file type, so a later definition of the same type
            // replaces an earlier one.
            defines.put(define.getBusiFileType(), glFileDefineDao.forDateChange(define, runDate));
        }
        GlFileDefine sum = defines.get("SUM");
        GlFileDefine ok = defines.get("OK");
        BsFileCheckDetailOut out = new BsFileCheckDetailOut();
        // detailFile already required a DETAIL definition from this same lookup before register is
        // reached.
        out.setSystemId(defines.get("DETAIL").getSystemId());
        out.setBusiType(defines.get("DETAIL").getBusiType());
        out.setFileType(defines.get("DETAIL").getFileType());
        out.setTranDate(runDate);
        out.setEndFlag("I");
        out.setNum(0);
        out.setDetailFileName(detail.getAbsolutePath());
        // Summary and ok file names are filled only when a SUM definition exists. Without an OK
        // definition, the ok file goes in the summary directory, named from the system id, an
        // underscore, the run date text and .ok.
        if (sum != null) {
            out.setSumFileName(new File(sum.getOutsidePathFormat(), sum.getOutsideNameFormat().replace("*TABLE*", def.getTableIdStand())).getAbsolutePath());
            out.setOkFileName((ok == null ? new File(sum.getOutsidePathFormat(), sum.getSystemId() + "_" + BusiUtil.convertDate2Str(runDate) + ".ok")
                    : new File(ok.getOutsidePathFormat(), ok.getOutsideNameFormat())).getAbsolutePath());
        }
        bsFileCheckDetailOutDao.insert(out);
    }

    /**
     * Returns how many registration rows the updateNum statement changed for this file's absolute
     * path.
     */
    private int updateNum(File detail, int num, boolean add) {
        Map<String, Object> param = new HashMap<>();
        param.put("detailFileName", detail.getAbsolutePath());
        param.put("num", num);
        param.put("add", add);
        return bsFileCheckDetailOutDao.update("updateNum", param);
    }
}
