/*
 * Exports the BRANCH_INFO take-out file in a single batch step, using the service that the factory
 * maps to that flag.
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

@Service("branchInfoFileStep")
public class BranchInfoFileStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(BranchInfoFileStep.class);

    @Resource
    private GlFileTakeOutFactory glFileTakeOutFactory;

    /**
     * Takes fileType and date from the step context. An absent fileType becomes the EOD code, and
     * the date text is converted by BusiUtil.convertStr2Date without a fallback.
     */
    public void exe(NormalStepContext batchContext) {
        String fileType = (String) batchContext.getParam("fileType");
        String date = (String) batchContext.getParam("date");
        log.error("BranchInfoFileStep.fileType = " + fileType);
        log.error("BranchInfoFileStep.date = " + date);
        if (BusiUtil.isNull(fileType)) {
            fileType = FileTypeEnum.EOD.getCode();
        }
        // BRANCH_INFO is used both to pick the service and as the flag handed to fileTakeOut, so
        // both places must name the same code.
        GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.BRANCH_INFO.getCode());
        // 处理导出文件
        glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.BRANCH_INFO.getCode(), fileType, BusiUtil.convertStr2Date(date));
    }
}
