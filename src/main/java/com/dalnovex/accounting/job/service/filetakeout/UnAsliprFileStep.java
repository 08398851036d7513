/*
 * Batch step that builds the UN_ASLIPR_INFO file. It takes the file type from the step context,
 * defaulting to the EOD code when BusiUtil.isNull reports it missing. It takes the date from the
 * system run date held by GlStor, then calls the service the factory returns for UN_ASLIPR_INFO
 * with the flag, file type and run date.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.enums.FileTakeOutFlagEnum;
import com.dalnovex.accounting.engine.filetakeout.factory.GlFileTakeOutFactory;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 资产冲销分摊明细组件service
 */
@Service("unAsliprFileStep")
public class UnAsliprFileStep extends AbstractTStep {
    /** 日志对象 **/
    private static final Logger log = LoggerFactory.getLogger(UnAsliprFileStep.class);

    @Resource
    private GlFileTakeOutFactory glFileTakeOutFactory;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        String fileType = (String) batchContext.getParam("fileType");
        // The date comes from the system run date, not from the context. A date placed in the step
        // parameters therefore has no effect here, and no string conversion is needed.
        Date date = glStor.getGlSystem().getRunDate();
        log.error("UnAsliprFileStep.fileType = " + fileType);
        log.error("UnAsliprFileStep.date = " + date);
        // Only a missing fileType is replaced; any value supplied in the context is used as given.
        if (BusiUtil.isNull(fileType)) {
            fileType = FileTypeEnum.EOD.getCode();
        }
        GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.UN_ASLIPR_INFO.getCode());
        glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.UN_ASLIPR_INFO.getCode(), fileType, date);
    }
}
