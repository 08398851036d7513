/*
 * Consolidates the post-refinement subject amount detail rows and then sets the per-system
 * completion flags in the file-check table. The step has work only on the last day of the year: on
 * any other run date getSegmentList returns no segments. Each chunk is grouped by fund code and
 * handed to the consolidation service. afterStep then marks every source system that has
 * refinement-after errors for the run date with end flag E, and every other defined system with
 * end flag I, for both the summary and detail file types.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountError;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectAmountErrorDao;
import com.dalnovex.accounting.engine.fileaccess.api.FileAccessConsolidatedAccounts;
import com.dalnovex.accounting.engine.fileaccess.enums.FileDealFlagEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileEndFlagEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 精细化后汇总明细文件本地化
 */
@Service("subjectAmountAfterDetailConsolidatedAccountStep")
public class SubjectAmountAfterDetailConsolidatedAccountStep extends BaseSegmentStep<GlSubjectAmountSource, GlSubjectAmountSource> {
    @Resource
    private FileAccessConsolidatedAccounts fileAccessConsolidatedAccounts;
    @Resource
    private GlStor glStor;
    @Resource
    private GlSubjectAmountErrorDao glSubjectAmountErrorDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;

    /**
     * When the system run date differs from the last date of its year, an empty segment list is
     * returned and no data is processed. Otherwise segmentation is left to the base class.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date yearLastDate = DateUtils.getYearLastDate(runDate);
        if (BusiUtil.isNotEquals(runDate, yearLastDate)) {
            return new ArrayList<>();
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    public void writeChunk(StepContext batchContext, List<GlSubjectAmountSource> glSubjectAmountSources) {
        // Rows are grouped by fund code, giving one list per code. The consolidation call receives
        // an empty parameter map.
        Map<String, List<GlSubjectAmountSource>> mapData = glSubjectAmountSources.stream().collect(Collectors.groupingBy(GlSubjectAmountSource::getFundCode));
        Map<String, Object> params = new HashMap<>();
        fileAccessConsolidatedAccounts.consolidatedAccounts(mapData, params);
    }

    public void afterStep(PostPositionContext postPositionContext) {
        GlSystem glSystem = glStor.getGlSystem();
        HashMap<String, Object> queryParam = new HashMap<>();
        ArrayList<String> fileDealFlagList = new ArrayList<>();
        fileDealFlagList.add(FileDealFlagEnum.AFTER.getCode());
        /** 流程状态为汇总文件（精细化后）后的筛选出有错误的交易 */
        queryParam.put("fileDealFlagList", fileDealFlagList);
        queryParam.put("accessDate", glSystem.getRunDate());
        // Only error rows whose file deal flag is AFTER and whose access date is the current run
        // date are considered.
        List<GlSubjectAmountError> glSubjectAmountErrorList = glSubjectAmountErrorDao.selectList("selectByFileDealFlag", queryParam);
        //需要更新状态的值
        List<GlSourceSystemDef> glSourceSystemDefList = glSourceSystemDefDao.selectList(new GlSourceSystemDef());
        if (BusiUtil.isNull(glSourceSystemDefList)) {
            // Without any source system definitions there are no systems to flag, so the step
            // fails with FILEACCESS0008.
            throw Exceptions.createException("FILEACCESS0008");
        }
        List<String> systemList = glSourceSystemDefList.stream().map(GlSourceSystemDef::getSystemId).collect(Collectors.toList());
        List<BsFileCheck> bsFileCheckEList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckIList = new ArrayList<>();
        BsFileCheck fileCheckSum;
        BsFileCheck fileCheck;
        for (GlSubjectAmountError glSubjectAmountError : glSubjectAmountErrorList) {
            String fundCode = glSubjectAmountError.getFundCode();
            // Error fund codes are translated to source system ids before matching: T24 becomes
            // CBS, CBI becomes CBIB and FIN becomes FMS. Other codes are used as they are.
            if (FileSystemEnum.T24.getCode().equals(fundCode)) {
                fundCode = FileSystemEnum.CBS.getCode();
            } else if (FileSystemEnum.CBI.getCode().equals(fundCode)) {
                fundCode = FileSystemEnum.CBIB.getCode();
            } else if (FileSystemEnum.FIN.getCode().equals(fundCode)) {
                fundCode = FileSystemEnum.FMS.getCode();
            }
            systemList.remove(fundCode);
            fileCheckSum = new BsFileCheck();
            fileCheckSum.setSystemId(fundCode);
            fileCheckSum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_AFTER_SUM.getCode());
            fileCheckSum.setEndFlag(FileEndFlagEnum.E.getCode());
            fileCheck = new BsFileCheck();
            fileCheck.setSystemId(fundCode);
            fileCheck.setFileType(FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
            fileCheck.setEndFlag(FileEndFlagEnum.E.getCode());
            bsFileCheckEList.add(fileCheckSum);
            bsFileCheckEList.add(fileCheck);
        }
        //其他系统可更新执行完成标识
        for (String system : systemList) {
            fileCheckSum = new BsFileCheck();
            fileCheckSum.setSystemId(system);
            fileCheckSum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_AFTER_SUM.getCode());
            fileCheckSum.setEndFlag(FileEndFlagEnum.I.getCode());
            fileCheck = new BsFileCheck();
            fileCheck.setSystemId(system);
            fileCheck.setFileType(FileTypeEnum.SUBJECT_AMOUNT_AFTER.getCode());
            fileCheck.setEndFlag(FileEndFlagEnum.I.getCode());
            bsFileCheckIList.add(fileCheckSum);
            bsFileCheckIList.add(fileCheck);
        }
        // Systems with errors are updated through updateBySystem and the rest through
        // updateByEndFlag. Each batch runs only when its list is non-empty.
        if (BusiUtil.isNotNull(bsFileCheckEList)) {
            bsFileCheckDao.updateAddBatch("updateBySystem", bsFileCheckEList);
        }
        if (BusiUtil.isNotNull(bsFileCheckIList)) {
            bsFileCheckDao.updateAddBatch("updateByEndFlag", bsFileCheckIList);
        }
    }
}
