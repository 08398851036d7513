/*
 * Turns batch report detail rows into one file record per report. beforeSegment puts three lookup
 * caches and base local/remote directories into the step context, so it must run before
 * writeChunk, which reads them back. For each detail, writeChunk splits the comma-separated report
 * ids and fills the caches lazily from the DAOs. It then queues a new row, or resets an existing
 * row to status N when the earlier export failed or its remote file is gone. Inserts and updates
 * are written in batches at the end of each chunk; getReportUrl builds the export URL both paths
 * store.
 */
package com.dalnovex.accounting.job.report.batchdownload;

import com.dalnovex.accounting.dbmodel.GlRptBatchDetail;
import com.dalnovex.accounting.dbmodel.GlRptBatchFileDetail;
import com.dalnovex.accounting.dbmodel.GlRptBatchTran;
import com.dalnovex.accounting.dbmodel.GlRptDefine;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlRptBatchDownloadDao;
import com.dalnovex.accounting.engine.dao.impl.GlRptBatchTranDao;
import com.dalnovex.accounting.engine.dao.impl.GlRptDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.model.GlRptBiMappingModel;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.RptBatchProperties;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.model.StepContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("glRptBatchDownFileDetailStep")
public class GlRptBatchDownFileDetailStep extends BaseSegmentStep<GlRptBatchDetail, GlRptBatchDetail> {

	private static final Logger log = LoggerFactory.getLogger(GlRptBatchDownFileDetailStep.class);

	@Autowired
	private RptBatchProperties rptBatchProperties;
	@Autowired
	private SftpProperties sftpProperties;

	@Resource
	private GlRptBatchTranDao glRptBatchTranDao;
	@Resource
	private GlRptBatchFileDetailDao glRptBatchFileDetailDao;
	@Resource
	private GlRptDefineDao glRptDefineDao;
	@Resource
	private GlRptBatchDownloadDao glRptBatchDownloadDao;
	@Autowired
	private GlSystemDao glSystemDao;
	@Resource(name = "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;

	@Override
	public void beforeSegment(StepContext stepContext) {
		// The caches are keyed by report id, by "rptId-seqNo" and by batch number; stored in the
		// step context, they are shared by every writeChunk call that reads the same context.
		HashMap<String, GlRptDefine> glRptDefineHashMap = new HashMap<>(10);
		HashMap<String, GlRptBiMappingModel> biMappingModelHashMap = new HashMap<>(10);
		HashMap<String, GlRptBatchTran> glRptBatchTranHashMap = new HashMap<>(10);
		stepContext.setParam(GlRptDefine.class.getName(), glRptDefineHashMap);
		stepContext.setParam(GlRptBiMappingModel.class.getName(), biMappingModelHashMap);
		stepContext.setParam(GlRptBatchTran.class.getName(), glRptBatchTranHashMap);

		// The system run date picks the date folder, giving a base of root + "GL/GLS/" + date +
		// "/" + rptDir. Root and rptDir are concatenated with no separator added, so the joined
		// paths depend on each configured value ending in one.
		GlSystem glSystem = glSystemDao.getDate();
		String fileDate = BusiUtil.convertDate2Str(glSystem.getRunDate());
		String localFilePath = sftpProperties.getLroot() + "GL" + "/" + "GLS" + "/" + fileDate + "/" + rptBatchProperties.getRptDir();
		String remoteFilePath = sftpProperties.getRoot() + "GL" + "/" + "GLS" + "/" + fileDate + "/" + rptBatchProperties.getRptDir();
		stepContext.setParam("localFilePath", localFilePath);
		stepContext.setParam("remoteFilePath", remoteFilePath);
		// The parent is called only after the params are set.
		super.beforeSegment(stepContext);
	}

	/**
	 * If beforeSegment has not stored the three maps and two paths, these lookups are null and the
	 * first cache access throws.
	 */
	public void writeChunk(StepContext stepContext, List<GlRptBatchDetail> item) {
		HashMap<String, GlRptDefine> glRptDefineHashMap = (HashMap<String, GlRptDefine>) stepContext.getParam(GlRptDefine.class.getName());
		HashMap<String, GlRptBiMappingModel> biMappingModelHashMap = (HashMap<String, GlRptBiMappingModel>) stepContext.getParam(GlRptBiMappingModel.class.getName());
		HashMap<String, GlRptBatchTran> glRptBatchTranHashMap = (HashMap<String, GlRptBatchTran>) stepContext.getParam(GlRptBatchTran.class.getName());
		String baseLocalFilePath = (String) stepContext.getParam("localFilePath");
		String baseRemoteFilePath = (String) stepContext.getParam("remoteFilePath");
		List<GlRptBatchFileDetail> fileDetailIns = new ArrayList<>();
		List<GlRptBatchFileDetail> fileDetailUpds = new ArrayList<>();
		for (GlRptBatchDetail batchDetail : item) {
			String reportIds = batchDetail.getTabNo();
			// A tabNo of "1,5,6" yields three report ids and so up to three file rows; a null
			// tabNo throws at split.
			List<String> reportIdList = Arrays.asList(reportIds.split(","));
			if (BusiUtil.isNotNull(reportIdList)) {
				for (String rptId : reportIdList) {
					String seqNo = batchDetail.getSeqNo();
					String batchNo = batchDetail.getBatchNo();

					// A null DAO result is cached as null, so the isNull check sends the next
					// lookup for that id back to the DAO.
					GlRptDefine glRptDefine = glRptDefineHashMap.get(rptId);
					if (BusiUtil.isNull(glRptDefine)) {
						glRptDefine = glRptDefineDao.selectByRptId(rptId);
						glRptDefineHashMap.put(rptId, glRptDefine);
					}
					// The BI mapping depends on both report and sequence, e.g. report "5" with
					// seqNo "01" is cached under "5-01".
					String biKey = rptId + "-" + seqNo;
					GlRptBiMappingModel biMapping = biMappingModelHashMap.get(biKey);
					if (BusiUtil.isNull(biMapping)) {
						biMapping = glRptBatchDownloadDao.getBiMapping(rptId, seqNo);
						biMappingModelHashMap.put(biKey, biMapping);
					}

					// The batch transaction supplies the report date for the sub path and the base
					// URL; if it is null, the path building below throws.
					GlRptBatchTran glRptBatchTran = glRptBatchTranHashMap.get(batchNo);
					if (BusiUtil.isNull(glRptBatchTran)) {
						glRptBatchTran = glRptBatchTranDao.getData(batchNo);
						glRptBatchTranHashMap.put(batchNo, glRptBatchTran);
					}

					// Only these key fields are set before the row is handed to selectOne, so the
					// existing-row lookup is made with them alone.
					GlRptBatchFileDetail fileDetail = new GlRptBatchFileDetail();
					fileDetail.setBranch(batchDetail.getBranch());
					fileDetail.setCcy(batchDetail.getCcy());
					fileDetail.setExportType(batchDetail.getExportType());
					fileDetail.setFreqType(batchDetail.getFreqType());
					fileDetail.setTabNo(rptId);
					fileDetail.setSeqNo(batchDetail.getSeqNo());
					fileDetail.setReportDate(batchDetail.getReportDate());
					fileDetail.setYearEndFlag(batchDetail.getYearEndFlag());
					//拼文件路径
					String subFilePath = BusiUtil.convertDate2Str(glRptBatchTran.getReportDate()) + File.separator + batchDetail.getFreqType() + File.separator + batchDetail.getBranch() + File.separator
							+ batchDetail.getCcy() + File.separator;
					String localFilePath = baseLocalFilePath + subFilePath;
					String remoteFilePath = baseRemoteFilePath + subFilePath;

					GlRptBatchFileDetail fileDetailOrig = (GlRptBatchFileDetail) glRptBatchFileDetailDao.selectOne(fileDetail);
					if (BusiUtil.isNull(fileDetailOrig)) {
						// A new row gets a fresh detail number and a 32-character hex name from a
						// UUID with its hyphens removed, plus the export type as extension. The
						// same name is used locally and remotely, and status N marks it for
						// export.
						fileDetail.setDetailNo(GlSequences.getGlRptDownloadDetailSeq());
						String fileName = UUID.randomUUID().toString().replace("-", "") + "." + fileDetail.getExportType();
						fileDetail.setLocalFileName(fileName);
						fileDetail.setRemoteFileName(fileName);
						fileDetail.setLocalFilePath(localFilePath);
						fileDetail.setRemoteFilePath(remoteFilePath);
						fileDetail.setExportUrl(getReportUrl(fileDetail, biMapping, glRptBatchTran.getReportUrl()));
						fileDetail.setExportFileName("t");
						fileDetail.setFileStatus("N");
						fileDetailIns.add(fileDetail);
					} else if (BusiUtil.isEquals(fileDetailOrig.getFileStatus(), "F")) {
						GlRptBatchFileDetail fileDetailUpd = genUpdFileDetail(localFilePath, remoteFilePath, biMapping, glRptBatchTran, fileDetail, fileDetailOrig);
						fileDetailUpds.add(fileDetailUpd);
					} else if (BusiUtil.isEquals(fileDetailOrig.getFileStatus(), "S")) {
						// isExist starts true so a failed existence check leaves the row alone;
						// only a confirmed missing remote file triggers regeneration. Rows in any
						// other status are skipped.
						boolean isExist = true;
						try {
							isExist = fileSystemServiceImpl.isFileExist(fileDetailOrig.getRemoteFilePath(), fileDetailOrig.getRemoteFileName(), "GLS");
						} catch (Exception e) {
							log.error("文件检查失败:", e);
						}
						if (!isExist) {
							GlRptBatchFileDetail fileDetailUpd = genUpdFileDetail(localFilePath, remoteFilePath, biMapping, glRptBatchTran, fileDetail, fileDetailOrig);
							fileDetailUpds.add(fileDetailUpd);
						}
					}
				}
			}
		}
		// At most one batch insert and one batch update are issued per chunk, and each only when
		// its list is non-empty.
		if (BusiUtil.isNotNull(fileDetailIns))
			glRptBatchFileDetailDao.insertAddBatch(fileDetailIns);
		if (BusiUtil.isNotNull(fileDetailUpds))
			glRptBatchFileDetailDao.updateAddBatch(fileDetailUpds);
	}

	/**
	 * Builds an update row carrying only the new paths, the original detail number, a URL ending
	 * in "&refresh=Y" and status N; the file names are not set on it.
	 */
	private GlRptBatchFileDetail genUpdFileDetail(String localFilePath, String remoteFilePath, GlRptBiMappingModel biMapping, GlRptBatchTran glRptBatchTran, GlRptBatchFileDetail fileDetail, GlRptBatchFileDetail fileDetailOrig) {
		GlRptBatchFileDetail fileDetailUpd = new GlRptBatchFileDetail();
		fileDetailUpd.setLocalFilePath(localFilePath);
		fileDetailUpd.setRemoteFilePath(remoteFilePath);
		fileDetailUpd.setDetailNo(fileDetailOrig.getDetailNo());
		fileDetailUpd.setExportUrl(getReportUrl(fileDetail, biMapping, glRptBatchTran.getReportUrl()) + "&refresh=Y");
		fileDetailUpd.setFileStatus("N");
		return fileDetailUpd;
	}

	/**
	 * Values are appended unencoded, and _type always ends in ".xls" whatever fetchType is.
	 */
	private String getReportUrl(GlRptBatchFileDetail fileDetail, GlRptBiMappingModel biMapping, String baseRpoertUrl) {
		String reportDate = BusiUtil.convertDate2Str(fileDetail.getReportDate());
		// The character class matches a literal '?', so any query already on the base URL is
		// dropped; a URL without '?' is kept whole.
		StringBuilder sb = new StringBuilder(baseRpoertUrl.split("[?]")[0]).append("?_code=汉语");
		sb.append("&ajaxCall=Y&autoExportFile=Y&reportName=t");
		sb.append("&_type=").append(biMapping.getBiReport()).append(".xls");
		sb.append("&branch=").append(fileDetail.getBranch());
		sb.append("&ccy=").append(fileDetail.getCcy());
		sb.append("&freqType=").append(fileDetail.getFreqType());
		sb.append("&reportDate=").append(reportDate);
		sb.append("&unit=1");
		sb.append("&tableName=").append(biMapping.getTableName());
		sb.append("&fetchType=").append(fileDetail.getExportType());
		// An explicit flag wins. Otherwise, for report "4" dated on a date ending in 1231 the flag
		// is Y, and for report "5" on that date it is N.
		if (BusiUtil.isNotNull(fileDetail.getYearEndFlag())) {
			sb.append("&yearEndFlag=").append(fileDetail.getYearEndFlag());
		} else {
			if (reportDate.endsWith("1231") && BusiUtil.strIn(fileDetail.getTabNo(), new String[]{"2", "4", "6"}))
				sb.append("&yearEndFlag=Y");
			else
				sb.append("&yearEndFlag=N");
		}
		// Reports "5" and "6" also get subjectLevel=3, so report "6" at year end carries both
		// yearEndFlag=Y and subjectLevel=3.
		if (BusiUtil.strIn(fileDetail.getTabNo(), new String[]{"5", "6"}))
			sb.append("&subjectLevel=3");
		sb.append("&notBranchList=");
		return sb.toString();
	}


}
