/*
 * Creates an empty OK marker file for the subject-total-check EOD file when the date-change rule
 * selects one. It reads the OK file definition with busiType SUBJECT_TOTAL_CHECK, system FRS,
 * busiFileType OK and fileType EOD. It then passes that definition and the ledger run date to
 * forDateChange. If a definition comes back, the file is created at its outside path and name. A
 * file that already exists is left alone, and a failed creation stops the step with an exception.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 根据科目总账文件比对日期变更信息，生成符合要求的ok文件
 *
 **/
@Service("eodSubjectTotalCheckOkStep")
public class EodSubjectTotalCheckOkStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodSubjectTotalCheckOkStep.class);

    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext stepContext) {
        // 查询ok文件
        GlFileDefine glFileDefine = new GlFileDefine();
        // The run date comes from the ledger system record and decides, through forDateChange,
        // whether a marker is due.
        Date runDate = glStor.getGlSystem().getRunDate();
        glFileDefine.setBusiType(FileTypeEnum.SUBJECT_TOTAL_CHECK.getCode());
        glFileDefine.setSystemId("FRS");
        glFileDefine.setBusiFileType("OK");
        glFileDefine.setFileType(FileTypeEnum.EOD.getCode());
        GlFileDefine okFile = (GlFileDefine)glFileDefineDao.selectOne(glFileDefine);
        // 根据日期变更信息，获取符合要求的ok文件
        GlFileDefine fileDefine = glFileDefineDao.forDateChange(okFile, runDate);
        // No qualifying definition means the step ends without writing anything.
        if (BusiUtil.isNull(fileDefine)) {
            // 没有可以处理的文件，退出
            return;
        }
        // 生成okFile
        try {
            // The path and name format fields are used as they are, as the directory and the file
            // name.
            File file = new File(fileDefine.getOutsidePathFormat(), fileDefine.getOutsideNameFormat());
            // If the directory cannot be created, createNewFile throws IOException. That exception
            // is logged and fails the step.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // 文件存在，跳过
            if(file.exists()){
                // An existing marker ends the step normally, so a rerun does not fail.
                return;
            }
            // 生成文件
            if (file.createNewFile()) {
                return;
            } else {
                throw Exceptions.createException("FILETAKEOUT0019", file.getAbsolutePath());
            }
        } catch (IOException ex) {
            log.error("create okFile error", ex);
            // Wrapped as unchecked because exe declares no checked exception.
            throw new UncheckedIOException("create okFile error", ex);
        }
    }
}
