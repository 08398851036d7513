/*
 * Clears the run date's subject balance data before the files are loaded again. The systems come
 * from the end-flag query on the file check table, widened with the paired codes. The step stops
 * without deleting anything when that query finds no rows. Otherwise it deletes source rows, error
 * rows and, for the two narratives, posting rows for those systems.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountPreDealService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目余额账表数据清理
 *
 */
@Service("subjectAmountFileAccessPreDealStep")
public class SubjectAmountFileAccessPreDealStep extends AbstractTStep {

    /**
     * Narrative values that select which posting rows deletePost removes; both go into
     * narrativeList.
     */
    private static final String NARRATIVE_DAY = "SUBJECT_AMOUNT_ACCESS_EOD_day";

    private static final String NARRATIVE_BEFORE = "SUBJECT_AMOUNT_ACCESS_EOD_before";

    @Resource
    private GlStor glStor;

    @Resource
    private SubjectAmountPreDealService subjectAmountPreDealService;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        String systemId = (String)normalStepContext.getParam("systemId");
        HashMap<String,Object> param = new HashMap<>();
        param.put("systemId",systemId);
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectBySubjectAmountEndFlag",param);
        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        if (BusiUtil.isNull(systemList)) {
            return;
        }
        // Adds the paired code so rows stored under either code are deleted: FMS adds FIN, CBIB
        // adds CBI, and CBS adds T24. For example, [FMS] becomes [FMS, FIN].
        if(systemList.contains(FileSystemEnum.FMS.getCode())){
            systemList.add(FileSystemEnum.FIN.getCode());
        }
        if(systemList.contains(FileSystemEnum.CBIB.getCode())){
            systemList.add(FileSystemEnum.CBI.getCode());
        }
        if(systemList.contains(FileSystemEnum.CBS.getCode())){
            systemList.add(FileSystemEnum.T24.getCode());
        }

        List<String> narrativeList =new ArrayList<>();
        narrativeList.add(NARRATIVE_DAY);
        narrativeList.add(NARRATIVE_BEFORE);
        GlSystem glSystem = glStor.getGlSystem();
        // All three deletes use the run date from GlStor. The source and error deletes pass null
        // as their last argument.
        subjectAmountPreDealService.deleteSource(glSystem.getRunDate(), systemList, null);
        subjectAmountPreDealService.deleteError(glSystem.getRunDate(), systemList, null);
        subjectAmountPreDealService.deletePost(glSystem.getRunDate(), narrativeList, systemList);
    }
}
