/*
 * Batch step that creates the empty OK marker file for the SRP end-of-day post-result output and
 * records its name in the check table. It reads the single file definition with busi type
 * GL_POST_INFO, busi file type OK, file type EOD and system SRP. It then resolves that
 * definition's date-patterned path and name for the current run date, makes the parent directory
 * if needed and creates the file. A false return from file creation or an IOException raises
 * FILETAKEOUT0019 with the absolute path.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailOutDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.enums.FileTakeOutFlagEnum;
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

/**
 * @className jJPostResultFileOkStep.java
 * @classType 批量step类
 * @desc 总账转出码表处理结果文件校验文件
 */



@Service("jJPostResultFileOkStep")
public class jJPostResultFileOkStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(jJPostResultFileOkStep.class);

    @Resource
    private GlFileDefineDao glFileDefineDao;

    @Resource
    private GlStor glStor;
    @Resource
    private BsFileCheckDetailOutDao bsFileCheckDetailOutDao;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        GlFileDefine glFileDefine = new GlFileDefine();
        Date runDate = glStor.getGlSystem().getRunDate();
        glFileDefine.setBusiType(FileTakeOutFlagEnum.GL_POST_INFO.getCode());
        glFileDefine.setBusiFileType("OK");
        glFileDefine.setFileType(FileTypeEnum.EOD.getCode());
        glFileDefine.setSystemId("SRP");
        GlFileDefine okFile = glFileDefineDao.selectOne(glFileDefine);
        // Path and name in the definition are patterns; forDateChange fills them in for the run
        // date before the File is built.
        GlFileDefine fileDefine = glFileDefineDao.forDateChange(okFile,runDate);
        File file = new File(fileDefine.getOutsidePathFormat(), fileDefine.getOutsideNameFormat());
        try {
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // An already existing file is not an error: the create is skipped and control falls to
            // the else branch, so the check table is updated on reruns as well.
            if(!file.exists() && !file.createNewFile()){
                throw Exceptions.createException("FILETAKEOUT0019", new Object[]{file.getAbsolutePath()});
            }else{
                //修改文件校验表
                bsFileCheckDetailOutDao.updateOkFileName("SRP", runDate, FileTypeEnum.EOD.getCode(), FileTakeOutFlagEnum.GL_POST_INFO.getCode(), file.toString());
            }
        } catch (IOException e) {
            // An IOException is logged and the step fails; the check table is not updated.
            log.error("there has some error", e);
            throw Exceptions.createException("FILETAKEOUT0019", new Object[]{file.getAbsolutePath()});
        }

    }
}
