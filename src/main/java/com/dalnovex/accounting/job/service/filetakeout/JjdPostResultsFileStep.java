/*
 * Batch step that writes the GL_POST_INFO file for one batch. It starts from the system run date
 * held by GlStor, then looks up the batch transaction record matching the context's systemId and
 * batchNo. When that record exists and carries a transaction date, that date replaces the run
 * date. The chosen date and the EOD file type code go to the service the factory returns for
 * GL_POST_INFO. Unlike the FRS steps, no parameter map is passed.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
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
 * 联机交易明细外部服务借据相关组件service
 */
@Service("jjdPostResultsFileStep")
public class JjdPostResultsFileStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(JjdPostResultsFileStep.class);

    @Resource
    private GlFileTakeOutFactory glFileTakeOutFactory;

    @Resource
    private GlStor glStor;

    /**
     * DAO used to fetch the batch transaction record whose tranDate can override the run date.
     */
    @Resource
    private GlBatchTranDao glBatchTranDao;

    @Override
    public void exe(NormalStepContext normalStepContext) {
    	// Default date, kept when no record matches or the matching record has no transaction
    	// date.
    	Date date = glStor.getGlSystem().getRunDate();
    	// 批量交易
        String batchNo = (String) normalStepContext.getParam("batchNo");
        // 系统id
        String systemId = (String) normalStepContext.getParam("systemId");

        // 查询交易登记簿获取交易日期
        GlBatchTran glBatchTran = new GlBatchTran();
        glBatchTran.setSystemId(systemId);
        glBatchTran.setBatchNo(batchNo);
        log.info("查询联机交易登记簿条件内容：systemId_{},batchNo_{}", systemId, batchNo);
        // The entity filled with systemId and batchNo serves as the query probe, and the result
        // replaces it. The null check below covers a lookup that finds nothing.
        glBatchTran = glBatchTranDao.selectOne(glBatchTran);
        // Both the record and its tranDate must be present. For example, with a run date of D and
        // a record tranDate of D-1, the file is built for D-1.
        if (BusiUtil.isNotNull(glBatchTran) && BusiUtil.isNotNull(glBatchTran.getTranDate())) {
            date = glBatchTran.getTranDate();
        }
        GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory.getInstance(FileTakeOutFlagEnum.GL_POST_INFO.getCode());
        glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.GL_POST_INFO.getCode(), FileTypeEnum.EOD.getCode(), date);
    }
}
