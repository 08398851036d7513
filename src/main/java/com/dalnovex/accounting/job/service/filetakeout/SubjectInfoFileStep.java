/*
 * Batch step that builds the SUBJECT_INFO file. It reads fileType and date strings from the step
 * context, falls back to the EOD code when BusiUtil.isNull reports fileType as missing, and
 * converts the date string with BusiUtil.convertStr2Date. It then calls the service the factory
 * returns for SUBJECT_INFO.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.enums.FileTakeOutFlagEnum;
import com.dalnovex.accounting.engine.filetakeout.factory.GlFileTakeOutFactory;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 核算数据发送外部服务科目余额对应的组件service
 *
 */
@Service("subjectInfoFileStep")
public class SubjectInfoFileStep extends AbstractTStep {
    /** 日志对象 **/
    private static final Logger log = LoggerFactory.getLogger(SubjectInfoFileStep.class);

    @Resource
    private GlFileTakeOutFactory glFileTakeOutFactory;

    @Override
    public void exe(NormalStepContext batchContext) {
        String fileType = (String) batchContext.getParam("fileType");
        // The date comes only from the context key date; this step never consults the system run
        // date.
        String date =  (String) batchContext.getParam("date");
        log.error("SubjectInfoFileStep.fileType = " + fileType);
        log.error("SubjectInfoFileStep.date = " + date);
        // Defaulting applies to the file type alone, so a caller may still request another type
        // explicitly.
        if (BusiUtil.isNull(fileType)) {
            fileType = FileTypeEnum.EOD.getCode();
        }
        GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.SUBJECT_INFO.getCode());
        glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.SUBJECT_INFO.getCode(), fileType, BusiUtil.convertStr2Date(date));
    }
}
