/*
 * Creates an empty end-of-batch notice file whose location and name come from the GL file
 * definition with business type RPT_BUSINESS_NOTIC and system id GL. If no definition is found,
 * the step returns and creates nothing. Otherwise the path formats are resolved under the user
 * path and their placeholders are filled with the last run date and the record's system id. The
 * missing parent directories and the file are then created, and a failure raises NOTICFILE with
 * the file's absolute path.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.file.FileTranCodeUtil;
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
 * 批处理结束时生成通知文件
 *
 */
@Service(value = "acBatchEndNoticFileStep")
public class AcBatchEndNoticFileStep extends AbstractTStep {

    private static final Logger log = LoggerFactory
            .getLogger(AcBatchEndNoticFileStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private GlFileDefineDao glFileDefineDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();
        //上一运行日期
        Date lastRunDate = glSystem.getLastRunDate();
        // The date token comes from lastRunDate, not runDate, so every placeholder below gets the
        // same string built from the previous run date.
        String dateStr = BusiUtil.convertDate2Str(lastRunDate);

        //查询文件定义
        GlFileDefine glFileDefinePo = new GlFileDefine();
        glFileDefinePo.setBusiType("RPT_BUSINESS_NOTIC");
        glFileDefinePo.setSystemId("GL");
        GlFileDefine detailFileDefine = glFileDefineDao.selectOne(glFileDefinePo);
        if (BusiUtil.isNull(detailFileDefine)) {
            return;
        }
        //格式化成绝对路径
        String userPath = FileTranCodeUtil.getUserPath();
        // Each path format is joined to userPath and given a trailing separator. The placeholder
        // replacement below runs over this whole joined string, userPath included.
        String insidePathFormat = BusiUtil.isNotNull(detailFileDefine.getInsidePathFormat())
                ? new File(userPath, detailFileDefine.getInsidePathFormat()).toString() + File.separator : null;
        String outsidePathFormat = BusiUtil.isNotNull(detailFileDefine.getOutsidePathFormat())
                ? new File(userPath, detailFileDefine.getOutsidePathFormat()).toString() + File.separator : null;
        if (BusiUtil.isNotNull(detailFileDefine.getInsidePathFormat())) {
            // *DATE* becomes dateStr and *TRAN_CODE* becomes the record's system id. Path formats
            // do not accept the literal YYYYMMDD token that name formats do.
            detailFileDefine.setInsidePathFormat(insidePathFormat.replace("*DATE*", dateStr)
                    .replace("*TRAN_CODE*", detailFileDefine.getSystemId()));
        }

        if (BusiUtil.isNotNull(detailFileDefine.getOutsidePathFormat())) {
            detailFileDefine.setOutsidePathFormat(outsidePathFormat.replace("*DATE*", dateStr)
                    .replace("*TRAN_CODE*", detailFileDefine.getSystemId()));
        }

        if (BusiUtil.isNotNull(detailFileDefine.getInsideNameFormat())) {
            // Name formats take a third token: a literal YYYYMMDD is also replaced with dateStr.
            detailFileDefine.setInsideNameFormat(detailFileDefine.getInsideNameFormat().replace("*DATE*", dateStr)
                    .replace("*TRAN_CODE*", detailFileDefine.getSystemId())
                    .replace("YYYYMMDD", dateStr));
        }

        if (BusiUtil.isNotNull(detailFileDefine.getOutsideNameFormat())) {
            detailFileDefine.setOutsideNameFormat(detailFileDefine.getOutsideNameFormat().replace("*DATE*", dateStr)
                    .replace("*TRAN_CODE*", detailFileDefine.getSystemId())
                    .replace("YYYYMMDD", dateStr));
        }

        //生成文件
        File file = new File(detailFileDefine.getOutsidePathFormat(), detailFileDefine.getOutsideNameFormat());
        // The file is the resolved outside path plus the resolved outside name.
        try {
            // The result of mkdirs is not checked here; a directory that cannot be made surfaces
            // through createNewFile as an IOException.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing notice file is left untouched, so a rerun of the step does not fail on
            // it.
            if (!file.exists()) {
                // createNewFile returns false only when the file already exists at that moment,
                // and that case also raises NOTICFILE.
                if (!file.createNewFile()) {
                    throw Exceptions.createException("NOTICFILE",new Object[]{file.getAbsolutePath()});
                }
            }
        } catch (IOException e) {
            // I/O errors are logged and raise NOTICFILE, so the step does not complete without a notice file.
            log.error("there has some error", e);
            throw Exceptions.createException("NOTICFILE", new Object[]{file.getAbsolutePath()});
        }
    }
}
