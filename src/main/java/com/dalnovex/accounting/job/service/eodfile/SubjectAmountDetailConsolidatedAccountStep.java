/*
 * Posts the summed subject balances and then records the result in the file check table. Segments
 * run only when the end-flag query on the file check table returns rows for the partition's
 * systemId, and the same query supplies the system list for the segment condition map. writeChunk
 * groups each chunk by fund code and hands it to the consolidated posting service. afterStep then
 * reads the day's error rows. It marks the four file types of each system with errors with end
 * flag E, and the other systems with end flag I.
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
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 当前科目余额合并记账
 *
 */
@Service("subjectAmountDetailConsolidatedAccountStep")
public class SubjectAmountDetailConsolidatedAccountStep extends BaseSegmentStep<GlSubjectAmountSource,GlSubjectAmountSource> {

    /**
     * Does the consolidated posting for each fund-code group built in writeChunk.
     */
    @Resource
    private FileAccessConsolidatedAccounts fileAccessConsolidatedAccounts;

    /**
     * Supplies the run date that selects the day's error rows in afterStep.
     */
    @Resource
    private GlStor glStor;

    /**
     * Holds the error rows whose fund codes decide which systems are marked with end flag E.
     */
    @Resource
    private GlSubjectAmountErrorDao glSubjectAmountErrorDao;

    /**
     * Read by the end-flag checks that gate segmenting, and updated with the final end flags in
     * afterStep.
     */
    @Resource
    private BsFileCheckDao bsFileCheckDao;

    /**
     * Lists every source system; when afterStep gets no systemId, these ids are the systems to
     * mark.
     */
    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // Keeps the parent's conditions and adds systemList only when the end-flag query finds
        // rows. With no rows, the map stays as the parent filled it.
        super.getSegmentCondMap(partitionContext, map);
        String systemId = (String)partitionContext.getParam("systemId");
        HashMap<String,Object> param = new HashMap<>();
        param.put("systemId",systemId);
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectBySubjectAmountEndFlag",param);
        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        if (BusiUtil.isNull(systemList)) {
            return;
        }
        // Each check-table code pulls in a paired code so rows stored under either code match: FMS
        // adds FIN, CBIB adds CBI, and CBS adds T24. For example, [CBS] is sent on as [CBS, T24].
        // Each paired code is added at most once.
        if(systemList.contains(FileSystemEnum.FMS.getCode())){
            systemList.add(FileSystemEnum.FIN.getCode());
        }
        if(systemList.contains(FileSystemEnum.CBIB.getCode())){
            systemList.add(FileSystemEnum.CBI.getCode());
        }
        if(systemList.contains(FileSystemEnum.CBS.getCode())){
            systemList.add(FileSystemEnum.T24.getCode());
        }
        map.put("systemList",systemList);
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String systemId = (String)partitionContext.getParam("systemId");
        HashMap<String,Object> param = new HashMap<>();
        param.put("systemId",systemId);
        // Runs the same end-flag query as getSegmentCondMap. An empty result returns no segments,
        // so nothing is posted and the parent's segment split is skipped.
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectBySubjectAmountEndFlag",param);
        if (BusiUtil.isNull(bsFileCheckList)) {
            return new ArrayList<>();
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlSubjectAmountSource> glSubjectAmountSources) {
        // Collectors.groupingBy throws NullPointerException if any row has a null fund code. For
        // rows with fund codes A, B, A, the service gets two groups: A with two rows and B with
        // one.
        Map<String, List<GlSubjectAmountSource>> mapData = glSubjectAmountSources.stream().collect(Collectors.groupingBy(GlSubjectAmountSource::getFundCode));
        //参数预留
        Map<String, Object> params = new HashMap<>();
        fileAccessConsolidatedAccounts.consolidatedAccounts(mapData, params);
    }

    /**
     * 汇总记账后修改 文件检查结果表
     * @param postPositionContext 参数内容
     */
    @Override
    public void afterStep(PostPositionContext postPositionContext) {
        // Turns the check-table code into the code the error rows carry: FMS to FIN, CBIB to CBI,
        // CBS to T24, and any other code unchanged. A null or empty systemId leaves sysId as an
        // empty string, which goes to the query as is.
        String systemId = (String)postPositionContext.getParam("systemId");
        String sysId = "";
        if (BusiUtil.isNotNull(systemId)) {
            if (FileSystemEnum.FMS.getCode().equals(systemId)) {
                sysId = FileSystemEnum.FIN.getCode();
            } else if (FileSystemEnum.CBIB.getCode().equals(systemId)) {
                sysId = FileSystemEnum.CBI.getCode();
            } else if (FileSystemEnum.CBS.getCode().equals(systemId)) {
                sysId = FileSystemEnum.T24.getCode();
            } else {
                sysId = systemId;
            }
        }
        GlSystem glSystem = glStor.getGlSystem();
        HashMap<String,Object> queryParam = new HashMap<>();
        ArrayList<String> fileDealFlagList = new ArrayList<>();
        fileDealFlagList.add(FileDealFlagEnum.BEFORE.getCode());
        fileDealFlagList.add(FileDealFlagEnum.DAY.getCode());
        queryParam.put("fileDealFlagList",fileDealFlagList);
        queryParam.put("accessDate",glSystem.getRunDate());
        queryParam.put("systemId",sysId);
        // Selects the run date's error rows that have deal flag BEFORE or DAY for sysId.
        List<GlSubjectAmountError> glSubjectAmountErrorList = glSubjectAmountErrorDao.selectList("selectByFileDealFlag",queryParam);
        // Loads every source system definition using an empty filter object. An empty table throws
        // FILEACCESS0008 even when a systemId was given, before any check row is changed.
        List<GlSourceSystemDef> glSourceSystemDefList = glSourceSystemDefDao.selectList(new GlSourceSystemDef());
        if (BusiUtil.isNull(glSourceSystemDefList)) {
            throw Exceptions.createException("FILEACCESS0008");
        }
        List<String> systemList = new ArrayList<>();
        // With a systemId, only that system is marked; without one, every defined system is a
        // candidate.
        if (BusiUtil.isNotNull(systemId)) {
            systemList.add(systemId);
        } else {
            systemList = glSourceSystemDefList.stream().map(GlSourceSystemDef::getSystemId).collect(Collectors.toList());
        }
        List<BsFileCheck> bsFileCheckEList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckIList = new ArrayList<>();
        for (GlSubjectAmountError glSubjectAmountError : glSubjectAmountErrorList) {
            String fundCode = glSubjectAmountError.getFundCode();
            // Maps the error row's fund code back to its check-table code, the reverse of the
            // mapping above, so the removal below matches. For systemId CBS, the errors come in
            // under T24 and are turned back into CBS.
            if(FileSystemEnum.T24.getCode().equals(fundCode)){
                fundCode = FileSystemEnum.CBS.getCode();
            }else if(FileSystemEnum.CBI.getCode().equals(fundCode)){
                fundCode = FileSystemEnum.CBIB.getCode();
            }else if(FileSystemEnum.FIN.getCode().equals(fundCode)){
                fundCode = FileSystemEnum.FMS.getCode();
            }
            // Removes only the first matching entry and does nothing when the code is absent, so a
            // system with errors is not also marked I. A fund code that appears in several error
            // rows yields one set of four E records per row.
            systemList.remove(fundCode);
            // Each system gets one record per file type, BEFORE_SUM, BEFORE, DAY_SUM and DAY, all
            // with end flag E here.
            BsFileCheck fileCheckSum = new BsFileCheck();
            fileCheckSum.setSystemId(fundCode);
            fileCheckSum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_BEFORE_SUM.getCode());
            fileCheckSum.setEndFlag(FileEndFlagEnum.E.getCode());
            BsFileCheck fileCheckDaySum = new BsFileCheck();
            fileCheckDaySum.setSystemId(fundCode);
            fileCheckDaySum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_DAY_SUM.getCode());
            fileCheckDaySum.setEndFlag(FileEndFlagEnum.E.getCode());
            BsFileCheck fileCheck = new BsFileCheck();
            fileCheck.setSystemId(fundCode);
            fileCheck.setFileType(FileTypeEnum.SUBJECT_AMOUNT_BEFORE.getCode());
            fileCheck.setEndFlag(FileEndFlagEnum.E.getCode());
            BsFileCheck fileCheckDay = new BsFileCheck();
            fileCheckDay.setSystemId(fundCode);
            fileCheckDay.setFileType(FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode());
            fileCheckDay.setEndFlag(FileEndFlagEnum.E.getCode());
            bsFileCheckEList.add(fileCheckSum);
            bsFileCheckEList.add(fileCheck);
            bsFileCheckEList.add(fileCheckDaySum);
            bsFileCheckEList.add(fileCheckDay);
        }
        for (String system : systemList) {
            BsFileCheck fileCheckSum = new BsFileCheck();
            fileCheckSum.setSystemId(system);
            fileCheckSum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_BEFORE_SUM.getCode());
            fileCheckSum.setEndFlag(FileEndFlagEnum.I.getCode());
            BsFileCheck fileCheckDaySum = new BsFileCheck();
            fileCheckDaySum.setSystemId(system);
            fileCheckDaySum.setFileType(FileTypeEnum.SUBJECT_AMOUNT_DAY_SUM.getCode());
            fileCheckDaySum.setEndFlag(FileEndFlagEnum.I.getCode());
            BsFileCheck fileCheck = new BsFileCheck();
            fileCheck.setSystemId(system);
            fileCheck.setFileType(FileTypeEnum.SUBJECT_AMOUNT_BEFORE.getCode());
            fileCheck.setEndFlag(FileEndFlagEnum.I.getCode());
            BsFileCheck fileCheckDay = new BsFileCheck();
            fileCheckDay.setSystemId(system);
            fileCheckDay.setFileType(FileTypeEnum.SUBJECT_AMOUNT_DAY.getCode());
            fileCheckDay.setEndFlag(FileEndFlagEnum.I.getCode());
            bsFileCheckIList.add(fileCheckSum);
            bsFileCheckIList.add(fileCheck);
            bsFileCheckIList.add(fileCheckDaySum);
            bsFileCheckIList.add(fileCheckDay);
        }
        if (BusiUtil.isNotNull(bsFileCheckEList)) {
            bsFileCheckDao.updateAddBatch("updateBySystem",bsFileCheckEList);
        }
        if (BusiUtil.isNotNull(bsFileCheckIList)) {
            bsFileCheckDao.updateAddBatch("updateByEndFlag",bsFileCheckIList);
        }
    }
}
