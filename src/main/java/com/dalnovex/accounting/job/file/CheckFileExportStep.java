/*
 * Exports reconciliation results for one batch transfer record. It selects the header references
 * with status C for the record's system and transaction date, loads their detail rows, writes them
 * to the local file and uploads that file to the result path. The record's result-file status
 * moves to Y after the local write and to S after the upload, or to E if either stage fails. The
 * record is saved after every status change.
 */
package com.dalnovex.accounting.job.file;

import com.dalnovex.accounting.dbmodel.GlBatchDetail;
import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlBatchDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlBatchHeaderDao;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.job.contest.GlBatchConstant;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 对账结果导出
 */
@Service("checkFileExportStep")
public class CheckFileExportStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(CheckFileExportStep.class);
	private static final String HEADER_NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchHeader.";
	private static final String DETAIL_NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchDetail.";

	@Resource
	private SftpProperties config;
	@Resource
	private GlBatchTranDao glBatchTranDao;
	@Resource
	private GlBatchHeaderDao glBatchHeaderDao;
	@Resource
	private GlBatchDetailDao glBatchDetailDao;
	@Resource(name = "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;

	@Override
	public void exe(NormalStepContext batchContext) {
		// The step context must carry a GlBatchTran under the key glBatchTran; the same map, with
		// the reference list added, then serves as the parameters of the detail query.
		GlBatchTran glBatchTran = (GlBatchTran)batchContext.getParam("glBatchTran");
		Map<String,Object> param = new HashMap<>();
		param.put("systemId",glBatchTran.getSystemId());
		param.put("tranDate",glBatchTran.getTranDate());
		param.put("status",GlBatchConstant.C);
		List<String> referenceList = glBatchHeaderDao.getAllReferencesByCondition(param);
		param.put("referenceList",referenceList);
		List<GlBatchDetail> glBatchDetails = glBatchDetailDao.getBatchDetailByReferenceList(param);
		try {
			FileUtil.write(glBatchTran.getLocalFileName(), glBatchDetails,true);
			glBatchTran.setResultFileStatus("Y");
			glBatchTranDao.update(glBatchTran);
		}catch (Exception e){
			log.error("对账结果文件本地生成失败>>>>>>>>>>>>>>>>>>>>>end:"+e);
			glBatchTran.setResultFileStatus("E");
			glBatchTranDao.update(glBatchTran);
			// Returning here skips the upload, so the record stays at E.
			return;
		}
		try {
			//文件上传
			String localFileName = glBatchTran.getLocalFileName();
			// Takes the text after the last separator as the file name and the text before it as
			// the directory, so /data/out/check.txt gives check.txt and /data/out/.
			String fileName = localFileName.substring(localFileName.lastIndexOf(File.separatorChar) + 1);
			String path = localFileName.split(fileName)[0];
			// The remote path is resultFilePath and resultFileName joined with no separator, so
			// the path needs its own trailing one.
			fileSystemServiceImpl.uploadFile(glBatchTran.getResultFilePath()+glBatchTran.getResultFileName(),new File(path,fileName),AcCommonEnum.FILETRANCODE.getCode());
			glBatchTran.setResultFileStatus("S");
			glBatchTranDao.update(glBatchTran);
		} catch (Exception e){
			log.error("结果文件上传失败>>>>>>>>>>>>>>>>>>>>>end:"+e);
			glBatchTran.setResultFileStatus("E");
			glBatchTranDao.update(glBatchTran);
		}
	}
}
