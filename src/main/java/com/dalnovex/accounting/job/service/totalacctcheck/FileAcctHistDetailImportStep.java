/*
 * Imports an account-balance file page by page into the ledger account balance table and tracks
 * the outcome on the batch file record. getPageList finds the batch record for this node, reads
 * one page of rows and sets the record's status. writeChunk validates and bulk-inserts each page
 * through saveMessage and keeps a STATUS flag in the step context. afterStep marks the subsystem's
 * total check as done, and fileUpload writes the batch's error history into an error file next to
 * the input and uploads it. Once a read or validation failure sets STATUS to F, no later chunk in
 * the shown code clears it.
 */
package com.dalnovex.accounting.job.service.totalacctcheck;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckDao;
import com.dalnovex.accounting.job.base.FileDetailImportComponent;
import com.dalnovex.accounting.job.base.GenGlProdAcctBalComponent;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 账户余额表汇总账明细导入服务
 */
@Service("fileAcctHistDetailImportStep")
public class FileAcctHistDetailImportStep extends FileDetailImportComponent<GlLedgerAcctBal, GlLedgerAcctBal> {

	private static final Logger log = LoggerFactory.getLogger(FileAcctHistDetailImportStep.class);

	/**
	 * Batch status for a failed read, also stored as the context STATUS on any read or validation
	 * failure.
	 */
	public static final String STATUS_F = "F";

	// 写入后台错误长度
	public static final int ERROR_LENGTH = 4000;

	@Resource
	private GlBatchTranDao glBatchTranDao;

	@Resource
	private GlLedgerAcctBalDao glLedgerAcctBalDao;

	@Resource(name = "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;

	@Resource
	private GlErrorTranHistDao glErrorTranHistDao;

	@Resource
	private GlSystemDao glSystemDao;

	@Resource
	private GenGlProdAcctBalComponent genGlProdAcctBalComponent;

	@Resource
	private GlTotalCheckDao glTotalCheckDao;

	@Resource
	private GlIndexCommon glIndexCommon;

	/**
	 * 批量读 写之前准备
	 * 
	 * @param batchContext
	 * @param offset
	 * @return 文件读取的列表
	 */
	@Override
	public List<GlLedgerAcctBal> getPageList(StepContext batchContext, int offset) {
		// The node id of the data location serves as the local file name in the batch record
		// lookup, together with the batch number.
		String BatchNo = (String) batchContext.getParam("batchNo");
		DataLocation dataLocation = batchContext.getDataLocation();
		log.info("获取PageList开始node={},tableId={}，stepName={}", dataLocation.getNodeId(), dataLocation.getTableId(),
				batchContext.getStepName());
		List<GlLedgerAcctBal> glLedgerAcctBalList = null;
		GlBatchTran glBatchTran = new GlBatchTran();
		glBatchTran.setBatchNo(BatchNo);
		glBatchTran.setLocalFileName(dataLocation.getNodeId());
		glBatchTran = (GlBatchTran) glBatchTranDao.selectOne(glBatchTran);
		// Without a batch record there is nothing to read, so the step fails with SERVICE0045
		// instead of returning an empty page.
		if (BusiUtil.isNull(glBatchTran)) {
			log.info("登记总账批量文件处理主表gl_batch_tran没有数据_batchNo：{}", BatchNo);
			throw Exceptions.createException("SERVICE0045");
		}
		try {
			log.error("读取文件内容的本地地址_glBatchTran.getLocalFilePath()_{},glBatchTran.getLocalFileName_{}",
					glBatchTran.getLocalFilePath(), glBatchTran.getLocalFileName());
			// Reads at most pageSize rows starting at offset from the path and name joined
			// directly, so the stored path has to end with a separator.
			glLedgerAcctBalList = FileUtil.readFileToList(glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName(),
					GlLedgerAcctBal.class, offset, batchContext.getRuntimeProperties().getPageSize());
			// Z marks a successful read; the record is only changed here and put into the context,
			// not saved by this method.
			glBatchTran.setBatchStatus("Z");
			glBatchTran.setErrorDesc("读取文件内容成功-日间流水处理节点");
			glBatchTran.setNarrative("读取文件内容成功-日间流水处理节点；本地路径：" + glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
			glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
		} catch (Exception e) {
			log.error("fileHistDetailImportStep中错误内容_{}", e.toString());
			glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			glBatchTran.setBatchStatus(STATUS_F);
			glBatchTran.setNarrative(
					"读取文件内容失败-日间流水处理节点；本地路径：" + glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
			// This text is built from the exception and is cut to 4000 characters.
			String errorDesc = "读取文件内容失败-日间流水处理节点；错误堆栈：" + e.toString();
			if (errorDesc.length() > ERROR_LENGTH) {
				errorDesc = errorDesc.substring(0, ERROR_LENGTH);
				glBatchTran.setErrorDesc(errorDesc);
			} else {
				glBatchTran.setErrorDesc(errorDesc);
			}
			// On failure the list stays null, and the caller receives null as the page.
			batchContext.setParam("STATUS", STATUS_F);
		}
		// In both outcomes the updated batch record is published under glBatchTran for whatever
		// reads the context after this page.
		batchContext.setParam("glBatchTran", glBatchTran);
		return glLedgerAcctBalList;
	}

	/**
	 * 关于写入数据库的批处理
	 * 
	 * @param batchContext
	 * @param item
	 *            要进行批量操作的数据对象列表
	 */
	@Override
	public void writeChunk(StepContext batchContext, List<GlLedgerAcctBal> item) {
		// STATUS becomes B when every row of the chunk passes validation, and F, kept for the
		// later chunks, when one fails.
		if (!saveMessage(item)) {
			batchContext.setParam("STATUS", STATUS_F);
		} else if (!STATUS_F.equals(batchContext.getParam("STATUS"))) {
			batchContext.setParam("STATUS", "B");
		}
	}

	/**
	 * 错误文件写入并上传
	 * 
	 * @param glBatchTran
	 *            文件对象实体
	 */
	public void fileUpload(GlBatchTran glBatchTran) {
		try {
			GlBatchTran theGlBatchTran = (GlBatchTran) glBatchTranDao.selectOne("selectByPrimaryKey", glBatchTran);
			String localFileName = theGlBatchTran.getLocalFileName().replace(".txt", "Error.txt");
			String fileName = localFileName.substring(localFileName.lastIndexOf(File.separatorChar) + 1);
			String patch = localFileName.split(fileName)[0];
			GlErrorTranHist glErrorTranHistPo = new GlErrorTranHist();
			glErrorTranHistPo.setBatchNo(theGlBatchTran.getBatchNo());
			List<GlErrorTranHist> glErrorTranHist = glErrorTranHistDao.selectList("selectList", glErrorTranHistPo);
			// All error-history rows of the batch are written to the error file, which is then
			// uploaded under the batch's result file name; any failure in these steps is only
			// logged.
			FileUtil.write(localFileName, glErrorTranHist, true);
			fileSystemServiceImpl.uploadFile(theGlBatchTran.getResultFileName(), new File(patch, fileName),
					AcCommonEnum.FILETRANCODE.getCode());
		} catch (Exception e) {
			log.error("错误文件上传失败>>>>>>>>>>>>>>>>>>>>>end:" + e);
		}
	}

	/**
	 * 校验账户余额数据并批量保存，校验失败返回false
	 */
	public boolean saveMessage(List<GlLedgerAcctBal> glLedgerAcctBals) {
		List<GlLedgerAcctBal> glLedgerAcctBalList = new ArrayList<>();
		// A null or empty list skips validation but still reaches the index and insert calls with
		// an empty list and returns true.
		if (BusiUtil.isNotNull(glLedgerAcctBals) && !glLedgerAcctBals.isEmpty()) {
			for (GlLedgerAcctBal glLedgerAcctBal : glLedgerAcctBals) {
				try {
					// The first row that fails conversion ends the method with false before
					// anything is inserted, so a chunk is saved either completely or not at all.
					genGlProdAcctBalComponent.checkCovertForTotalAcct(glLedgerAcctBal);
					glLedgerAcctBalList.add(glLedgerAcctBal);
				} catch (Exception e) {
					log.error(e.getMessage());
					return false;
				}
			}
		}
		// 添加索引
		glIndexCommon.addGlLedgerAcctBalIndex(glLedgerAcctBalList);
		glLedgerAcctBalDao.insertAddBatch(glLedgerAcctBalList);
		return true;
	}

	@Override
	public void afterStep(PostPositionContext postPositionContext) {
		// 按子系统编号更新对账标志
		String systemId = (String) postPositionContext.getParam("systemId");
		// Runs once after all chunks and sets checkFlag Y on the total-check rows that
		// updateByAcctcheck matches for systemId and the last run date read from the system table.
		GlSystem glSystem = glSystemDao.getDate();
		GlTotalCheck glTotalCheck = new GlTotalCheck();
		glTotalCheck.setSendSystem(systemId);
		glTotalCheck.setRunDate(glSystem.getLastRunDate());
		glTotalCheck.setCheckFlag("Y");
		glTotalCheckDao.update("updateByAcctcheck", glTotalCheck);
	}

}
