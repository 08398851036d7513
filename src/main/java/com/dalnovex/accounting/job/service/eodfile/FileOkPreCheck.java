/*
 * Fails the end-of-day batch while any file-check record still has OK flag "N", not counting
 * records of file type EOD_FIVE_CATEGORY. exe loads the pending records and filters them through
 * skipFiveCategory. If any remain, it indexes every system definition by system id and builds one
 * error text that names each pending system, then throws it under code SERVICE0036.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSystemDef;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.param.dao.GLSystemDefDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.curator.shaded.com.google.common.collect.ImmutableMap;
import org.apache.curator.shaded.com.google.common.collect.Maps;
import org.springframework.stereotype.Service;

/**
 * @Description: 日终前文件检查
 */
@Service("fileOkPreCheck")
public class FileOkPreCheck extends AbstractTStep{

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private GLSystemDefDao glSystemDefDao;

    @Resource
    private GlStor glStor;


    @Override
    public void exe(NormalStepContext batchContext) {

        //检查是否还有OK文件未到达的系统，存在则报错
        BsFileCheck checkParam = new BsFileCheck();
        // The query template sets only the OK flag, so pending records from every system and file
        // type come back together.
        checkParam.setOkFlag("N");
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList(checkParam);
        //去除五级分类
        bsFileChecks = this.skipFiveCategory(bsFileChecks);
        if (BusiUtil.isNotNull(bsFileChecks)){
            List<GlSystemDef> systemDefs = glSystemDefDao.selectAll(new GlSystemDef());
            // Guava's uniqueIndex throws IllegalArgumentException if two definitions share a
            // system id.
            ImmutableMap<String, GlSystemDef> map = Maps.uniqueIndex(systemDefs, GlSystemDef::getSystemId);
            String errorDesc = "";
            for (BsFileCheck fileCheckPo:bsFileChecks) {
                String systemIdDesc = "";
                // A system id with no definition keeps an empty description, so for systems RB
                // (defined) and XX (not), errorDesc becomes "RB-<desc>; XX-; ".
                if (map.containsKey(fileCheckPo.getSystemId())){
                    systemIdDesc = map.get(fileCheckPo.getSystemId()).getSystemIdDesc();
                }
                errorDesc = errorDesc.concat(fileCheckPo.getSystemId()).concat("-").concat(systemIdDesc).concat("; ");
            }
            // Throwing here stops the step, so the batch cannot continue while a listed system's
            // OK file is missing.
            throw Exceptions.createException("SERVICE0036",errorDesc);
        }
    }

    /**
     * 去除五级分类
     * @param bsFileChecks
     * @return
     */
    private List<BsFileCheck> skipFiveCategory(List<BsFileCheck> bsFileChecks) {
        // A null or empty list is returned unchanged; the caller's isNotNull check then skips the
        // error.
        if (Objects.isNull(bsFileChecks) || bsFileChecks.size() == 0){
            return bsFileChecks;
        }
        List<BsFileCheck> bsFileCheckList = new ArrayList<>();
        for (BsFileCheck bsFileCheck:bsFileChecks){
            String fileType = bsFileCheck.getFileType();
            // The constant is on the left, so a record with a null file type is kept rather than
            // causing an exception.
            if ("EOD_FIVE_CATEGORY".equals(fileType)){
               continue;
            }
            bsFileCheckList.add(bsFileCheck);
        }
        return bsFileCheckList;

    }
}
