/*
 * Clears earlier data before tax-free files are loaded, but only when "selectByTaxFreeEndFlag"
 * returns file-check rows. It then calls deleteByDate on the tax-free source table with the ledger
 * run date. It also calls deleteBySystemId on the credit table with the CLM code.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.EodTaxFreeSourceDao;
import com.dalnovex.accounting.engine.dao.impl.GlCreditDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 免税文件接入前清理当日已有数据
 *
 **/
@Service("eodTaxFreeFileAccessPreDealStep")
public class EodTaxFreeFileAccessPreDealStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodTaxFreeFileAccessPreDealStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private EodTaxFreeSourceDao eodTaxFreeSourceDao;

    @Resource
    private GlCreditDao glCreditDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        // 获取免税待处理信息
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByTaxFreeEndFlag");
        // With no pending tax-free file checks, nothing is deleted.
        if (BusiUtil.isNull(bsFileCheckList)) {
            // 如果没有待处理数据，无需处理
            return;
        }
        // The run date is read only after the check passes, and only the source-table delete uses
        // it.
        Date runDate = glStor.getGlSystem().getRunDate();
        // 清洗免税源表数据
        eodTaxFreeSourceDao.deleteByDate(runDate);
        // 清洗gl_txn_credit免退记账数据
        glCreditDao.deleteBySystemId(FileSystemEnum.CLM.getCode());
    }
}
