/*
 * Clears the run date's tax-flagged subject-amount data before the tax files are loaded again. It
 * takes the systems returned by the selectBySubjectAmountTaxEndFlag query on bs_file_check, adds
 * the source codes paired with them, and deletes the source rows, the error rows and the posted
 * entries that carry the tax narrative for those systems.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountPreDealService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileDealFlagEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <h1>科目金额税务文件接入预处理Step</h1>
 */
@Service("subjectAmountTaxFileAccessPreDealStep")
public class SubjectAmountTaxFileAccessPreDealStep extends AbstractTStep {

    /**
     * Narrative that marks posted entries from tax subject-amount access; deletePost removes only
     * entries carrying it.
     */
    private static final String NARRATIVE_TAX = "SUBJECT_AMOUNT_ACCESS_EOD_tax";

    @Resource
    private GlStor glStor;
    @Resource
    private SubjectAmountPreDealService subjectAmountPreDealService;
    @Resource
    private BsFileCheckDao bsFileCheckDao;

    /**
     * Does nothing when no system has a pending tax file, so no data is deleted.
     */
    public void exe(NormalStepContext normalStepContext) {

        // 查询科目金额接入文件标志表
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectBySubjectAmountTaxEndFlag");
        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        if (BusiUtil.isNull(systemList)) {
            return;
        }

        // Paired codes are added so that rows stored under FIN, CBI or T24 are cleared along with
        // FMS, CBIB or CBS.
        if (systemList.contains(FileSystemEnum.FMS.getCode())) {
            systemList.add(FileSystemEnum.FIN.getCode());
        }
        if (systemList.contains(FileSystemEnum.CBIB.getCode())) {
            systemList.add(FileSystemEnum.CBI.getCode());
        }
        if (systemList.contains(FileSystemEnum.CBS.getCode())) {
            systemList.add(FileSystemEnum.T24.getCode());
        }
        List<String> narrativeList = new ArrayList<>();
        narrativeList.add(NARRATIVE_TAX);
        // 获取系统数据
        GlSystem glSystem = glStor.getGlSystem();
        // Deletes in the order source, error, post, always for the same run date and system list.
        subjectAmountPreDealService.deleteSource(glSystem.getRunDate(), systemList, FileDealFlagEnum.TAX.getCode());
        subjectAmountPreDealService.deleteError(glSystem.getRunDate(), systemList, FileDealFlagEnum.TAX.getCode());
        subjectAmountPreDealService.deletePost(glSystem.getRunDate(), narrativeList, systemList);
    }


}
