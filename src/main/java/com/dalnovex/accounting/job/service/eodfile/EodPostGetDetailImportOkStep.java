/*
 * Makes sure an empty OK marker file exists for the run date. A file definition is looked up by
 * business type, OK file kind, EOD file type and system FRS. forDateChange then derives the dated
 * path and name, and the file is created, with its parent directories, when absent.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("eodPostGetDetailImportOkStep")
public class EodPostGetDetailImportOkStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(EodPostGetDetailImportOkStep.class);
    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private GlStor glStor;

    public void exe(NormalStepContext normalStepContext) {
        GlFileDefine glFileDefine = new GlFileDefine();
        Date runDate = glStor.getGlSystem().getRunDate();
        glFileDefine.setBusiType("EOD_SUM_POST_HIST");
        glFileDefine.setBusiFileType("OK");
        glFileDefine.setFileType(FileTypeEnum.EOD.getCode());
        glFileDefine.setSystemId("FRS");
        GlFileDefine okFile = (GlFileDefine)glFileDefineDao.selectOne(glFileDefine);
        // Path and name are read from this dated definition, not from the looked-up one.
        GlFileDefine fileDefine = glFileDefineDao.forDateChange(okFile,runDate);
        File file = new File(fileDefine.getOutsidePathFormat(),fileDefine.getOutsideNameFormat());
        try {
            if(!file.getParentFile().exists()){
                // The mkdirs result is not checked; if the directories are still missing,
                // createNewFile then throws an IOException.
                file.getParentFile().mkdirs();
            }
            // An existing file is left as it is; createNewFile returning false means the file
            // could not be created, which fails the step with FILETAKEOUT0019 and the absolute
            // path.
            if(!file.exists() && !file.createNewFile()){
                throw Exceptions.createException("FILETAKEOUT0019",new Object[]{file.getAbsolutePath()});
            }
        } catch (IOException e) {
            // An IOException is logged and this step fails on it.
            log.error("there has some error",e);
            throw Exceptions.createException("FILETAKEOUT0019",new Object[]{file.getAbsolutePath()});
        }
    }
}
