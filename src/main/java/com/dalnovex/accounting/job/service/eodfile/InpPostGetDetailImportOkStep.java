/*
 * Creates the empty "OK" marker file for the "INP_POST_HIST" import of system "FRS". exe looks up
 * the INP-type file definition for that busi type, resolves its outside path and name against the
 * current run date with forDateChange, creates missing parent directories and then the empty file.
 * Any creation failure is raised as error "FILETAKEOUT0019" with the absolute path.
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

@Service("inpPostGetDetailImportOkStep")
public class InpPostGetDetailImportOkStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(InpPostGetDetailImportOkStep.class);

    @Resource
    private GlFileDefineDao glFileDefineDao;

    @Resource
    private GlStor glStor;

    public void exe(NormalStepContext normalStepContext) {
        GlFileDefine glFileDefine = new GlFileDefine();
        Date runDate=glStor.getGlSystem().getRunDate();
        glFileDefine.setBusiType("INP_POST_HIST");
        glFileDefine.setSystemId("FRS");
        glFileDefine.setBusiFileType("OK");
        glFileDefine.setFileType(FileTypeEnum.INP.getCode());
        GlFileDefine okFile = glFileDefineDao.selectOne(glFileDefine);
        // The path and name formats are resolved for the run date, so each run date gets its own
        // marker location.
        GlFileDefine fileDefine = glFileDefineDao.forDateChange(okFile,runDate);
        File file = new File(fileDefine.getOutsidePathFormat(), fileDefine.getOutsideNameFormat());
        try {
            // If mkdirs cannot create the directory, createNewFile throws IOException and the
            // catch below raises the error.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing marker is left untouched. A failed create raises FILETAKEOUT0019;
            // IO errors are logged and raise it as well.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw Exceptions.createException("FILETAKEOUT0019", new Object[]{file.getAbsolutePath()});
                }
            }
        } catch (IOException e) {
            log.error("there has some error",e);
            throw Exceptions.createException("FILETAKEOUT0019", new Object[]{file.getAbsolutePath()});
        }
    }
}
