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
 * <h1>总账入账处理Step</h1>
 *
 * @ClassName: SubjectAmountTaxDetailConsolidatedAccountStep
 * @Description: 科目金额税务数据汇总入账，仅在季末或年末执行
 */
@Service("subjectAmountTaxDetailConsolidatedAccountStep")
public class SubjectAmountTaxDetailConsolidatedAccountStep extends BaseSegmentStep<GlSubjectAmountSource, GlSubjectAmountSource> {

    /**
     * Performs the grouped posting for each chunk in writeChunk.
     */
    @Resource
    private FileAccessConsolidatedAccounts fileAccessConsolidatedAccounts;
    /**
     * Supplies the GlSystem whose run date drives both the quarter/year-end gate and the error
     * lookup in afterStep.
     */
    @Resource
    private GlStor glStor;
    /**
     * Reads the tax-flagged error rows that decide which systems get the E end flag.
     */
    @Resource
    private GlSubjectAmountErrorDao glSubjectAmountErrorDao;

    /**
     * Used both to select the systems to process and to write the resulting end flags.
     */
    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;
    /**
     * 获取分段数据，非季末且非年末时不处理
     *
     * @param partitionContext 分区上下文
     * @param dataLocation     数据位置指示对象
     * @return list
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // 获取系统数据
        GlSystem glSystem = glStor.getGlSystem();
        // One run date feeds both period-end calculations, so the gate compares it against dates
        // from its own year and quarter.
        Date runDate = glSystem.getRunDate();
        // 年末日期
        Date yearLastDate = DateUtils.getYearLastDate(runDate);
        // 季末日期
        Date quarterLastDay = DateUtils.getQuarterLastDay(runDate);
        // 查询科目金额接入文件标志表
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectBySubjectAmountTaxEndFlag");
        // With no pending tax files there is nothing to post, so no segments are produced and the
        // step does no work; this query runs before the date test.
        if (BusiUtil.isNull(bsFileCheckList)) {
            return new ArrayList<>();
        }
        // The step is skipped only when the run date matches neither date. For example, a run date
        // equal to the quarter's last day fails the first test and falls through to build
        // segments.
        if (BusiUtil.isNotEquals(runDate, quarterLastDay) && BusiUtil.isNotEquals(runDate, yearLastDate)) {
            return new ArrayList<>();
        }

        // Segments come from the base class, which in turn calls getSegmentCondMap to add the
        // system filter.
        return super.getSegmentList(partitionContext, dataLocation);
    }

    /**
     * 1.从bs_file_check查询系统列表 添加到查询条件
     *
     * @param partitionContext 分区上下文
     * @param map              条件map
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // The base conditions are filled first so that the system list is added on top of them
        // rather than replaced.
        super.getSegmentCondMap(partitionContext, map);
        // 查询
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectBySubjectAmountTaxEndFlag");
        // Uses the same query as getSegmentList, so the filter matches the systems that passed the
        // gate.
        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        // On an empty list no systemList key is added and only the base conditions apply.
        if (BusiUtil.isNull(systemList)) {
            return;
        }

        // Each file-level system code is paired with the code carried on its source rows: FMS adds
        // FIN, CBIB adds CBI, CBS adds T24. For example, [CBS] becomes [CBS, T24].
        if (systemList.contains(FileSystemEnum.FMS.getCode())) {
            systemList.add(FileSystemEnum.FIN.getCode());
        }
        if (systemList.contains(FileSystemEnum.CBIB.getCode())) {
            systemList.add(FileSystemEnum.CBI.getCode());
        }
        if (systemList.contains(FileSystemEnum.CBS.getCode())) {
            systemList.add(FileSystemEnum.T24.getCode());
        }

        // Read by the segment query under the key systemList.
        map.put("systemList", systemList);
    }


    /**
     * 按fundCode分组后汇总入账
     *
     * @param batchContext 一段处理上下文
     * @param glSubjectAmountSources     数据
     */
    public void writeChunk(StepContext batchContext, List<GlSubjectAmountSource> glSubjectAmountSources) {
        // 1.数据分组
        Map<String, List<GlSubjectAmountSource>> mapData = glSubjectAmountSources.stream().collect(Collectors.groupingBy(GlSubjectAmountSource::getFundCode));
        // No extra parameters are passed to the posting call.
        Map<String, Object> params = new HashMap<>();
        fileAccessConsolidatedAccounts.consolidatedAccounts(mapData, params);
    }



    /**
     * post过程，根据错误数据更新bs_file_check的end_flag
     *
     * @param postPositionContext 后置处理上下文
     */
    public void afterStep(PostPositionContext postPositionContext) {
        // 获取系统数据
        GlSystem glSystem = glStor.getGlSystem();
        // Selects only error rows with the TAX file deal flag for the current run date.
        HashMap<String, Object> queryParam = new HashMap<>();
        ArrayList<String> fileDealFlagList = new ArrayList<>();
        fileDealFlagList.add(FileDealFlagEnum.TAX.getCode());
        queryParam.put("fileDealFlagList", fileDealFlagList);
        queryParam.put("accessDate", glSystem.getRunDate());
        // 查询科目金额错误表
        List<GlSubjectAmountError> glSubjectAmountErrorList = glSubjectAmountErrorDao.selectList("selectByFileDealFlag", queryParam);

        // 查询源系统定义表 所有系统
        List<GlSourceSystemDef> glSourceSystemDefList = glSourceSystemDefDao.selectList(new GlSourceSystemDef());
        // Without any defined source system no end flag can be set, so the step fails with
        // FILEACCESS0008.
        if (BusiUtil.isNull(glSourceSystemDefList)) {
            throw Exceptions.createException("FILEACCESS0008");
        }
        List<String> systemList = glSourceSystemDefList.stream().map(GlSourceSystemDef::getSystemId).collect(Collectors.toList());
        // 更新 bs_file_check
        // 查询errorList中的系统与systemList对比 如果不包含  则更新bs_file_check的end_flag = 'I'
        // 如果包含 则更新bs_file_check的end_flag = 'E'
        List<BsFileCheck> bsFileCheckEList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckIList = new ArrayList<>();
        // Each error row's fund code is mapped back to its file-level system id (T24 to CBS, CBI
        // to CBIB, FIN to FMS), which reverses the pairing in getSegmentCondMap.
        for (GlSubjectAmountError glSubjectAmountError : glSubjectAmountErrorList) {
            String fundCode = glSubjectAmountError.getFundCode();
            if (FileSystemEnum.T24.getCode().equals(fundCode)) {
                fundCode = FileSystemEnum.CBS.getCode();
            } else if (FileSystemEnum.CBI.getCode().equals(fundCode)) {
                fundCode = FileSystemEnum.CBIB.getCode();
            } else if (FileSystemEnum.FIN.getCode().equals(fundCode)) {
                fundCode = FileSystemEnum.FMS.getCode();
            }
            // Removes the system so it is not also flagged I. Several errors for one system each
            // add another pair of E rows, and the later removals have no effect.
            systemList.remove(fundCode);
            BsFileCheck fileCheckSum = new BsFileCheck();
            fileCheckSum.setSystemId(fundCode);
            fileCheckSum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_TAX_SUM.getCode());
            // Both the summary and the detail tax file of an erroring system are marked E.
            fileCheckSum.setEndFlag(FileEndFlagEnum.E.getCode());

            BsFileCheck fileCheck = new BsFileCheck();
            fileCheck.setSystemId(fundCode);
            fileCheck.setFileType(FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());
            fileCheck.setEndFlag(FileEndFlagEnum.E.getCode());

            bsFileCheckEList.add(fileCheckSum);
            bsFileCheckEList.add(fileCheck);
        }

        // For example, with definitions [CBS, FMS] and one error with fund code T24, CBS gets E
        // for both file types and FMS gets I.
        for (String system : systemList) {
            BsFileCheck fileCheckSum = new BsFileCheck();
            fileCheckSum.setSystemId(system);
            fileCheckSum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_TAX_SUM.getCode());
            fileCheckSum.setEndFlag(FileEndFlagEnum.I.getCode());

            BsFileCheck fileCheck = new BsFileCheck();
            fileCheck.setSystemId(system);
            fileCheck.setFileType(FileTypeEnum.SUBJECT_AMOUNT_TAX.getCode());
            fileCheck.setEndFlag(FileEndFlagEnum.I.getCode());

            bsFileCheckIList.add(fileCheckSum);
            bsFileCheckIList.add(fileCheck);
        }

        if (BusiUtil.isNotNull(bsFileCheckEList)) {
            bsFileCheckDao.updateAddBatch("updateBySystem", bsFileCheckEList);
        }
        if (BusiUtil.isNotNull(bsFileCheckIList)) {
            bsFileCheckDao.updateAddBatch("updateByEndFlag", bsFileCheckIList);
        }
    }

}
