/*
 * Builds an error file for one batch and uploads it, then records the outcome on the batch rows.
 * exe reads the batch number and a JSON request from the step context, loads the GlBatchTran rows
 * for that batch, and takes the local path, result file name, remote path and transfer code from
 * the first row. makeFile chooses which error table to dump by the request's file type and writes
 * it to the local file. The file is then uploaded and the first row is marked "S". Any exception
 * after the rows are loaded instead writes status "E" with an error description.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalError;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dto.Account12209301In;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalErrorDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.commons.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 错误文件生成并上传
 */
@Component
public class InpFileUploadComponent {

	private static final Logger log = LoggerFactory.getLogger(InpFileUploadComponent.class);
	/**
	 * Remote file service registered under the bean name fileSystemService; it performs the
	 * upload.
	 */
	@Resource(name = "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;

	@Resource private GlProdAcctBalErrorDao glProdAcctBalErrorDao;
	@Resource private GlErrorTranHistDao glErrorTranHistDao;
	@Resource private GlBatchTranDao glBatchTranDao;
	@Resource private GlErrorPostHistDao glErrorPostHistDao;


	/**
	 * Returns without writing or updating anything when the batch number or request is missing,
	 * the request JSON cannot be parsed, the file type is absent, or no batch rows exist.
	 */
	public void exe(NormalStepContext batchContext) {

		/*获取批次号*/
		String batchNo = (String) batchContext.getParam("batchNo");
		batchContext.getParam("online.batch.attrparam");
		Account12209301In in;
		// The request arrives as a JSON string under online.batch.attrparam and is parsed into
		// Account12209301In; when the key is absent the request stays null and the method returns
		// below.
		try {
			in = Objects.nonNull(batchContext.getParamsMap().get("online.batch.attrparam"))
					?JsonUtils.jsonStringToObject(String.valueOf(batchContext.getParamsMap().get("online.batch.attrparam")),Account12209301In.class):null;
		} catch (IOException e) {
			log.error(e.getMessage());
			return;
		}
		if (Objects.isNull(batchNo) || Objects.isNull(in)) {
			return;
		}
		//校验文件类型
		if (Objects.isNull(in) || Objects.isNull(in.getBody()) || Objects.isNull(in.getBody().getFileType())) {
			log.error("fileType is null");
			return;
		}
		String fileType = in.getBody().getFileType();
		/*根据批次号查找文件相关信息*/
		GlBatchTran batchTranParam = new GlBatchTran();
		// Only the batch number is set, so the query selects the rows of that batch, and the same
		// object is reused for the failure update in the catch block.
		batchTranParam.setBatchNo(batchNo);
		List<GlBatchTran> glBatchTrans = glBatchTranDao.selectList("selectList", batchTranParam);
		if (BusiUtil.isNull(glBatchTrans)) {
			return ;
		}
		try {
			// File location, result file name and transfer code are all taken from the first row
			// of the batch.
			GlBatchTran glBatchTran = glBatchTrans.get(0);
			/*错误文件*/
			String backlocalFilename = glBatchTran.getLocalFilePath() + glBatchTran.getResultFileName();
			// 错误文件名称
			String fileName = glBatchTran.getResultFileName();
			log.error("返回文件名称: {}", backlocalFilename);
			log.error("fileName: {}", fileName);

			// Rows whose batch status is anything other than "S" count as failed; makeFile only
			// checks whether this list is empty.
			List<GlBatchTran> glBatchTranError = glBatchTrans.stream()
							.filter(e -> BusiUtil.isNotEquals(e.getBatchStatus(), "S"))
							.collect(Collectors.toList());

			/*生成错误文件*/
			makeFile(fileType, glBatchTranError, batchNo,  backlocalFilename);
			/*文件上传*/
			log.error("文件传输开始>>>>>>>>>>>>>>>>>>>");
			// Default transfer code, replaced by the row's own code when it has one.
			String transferCode = AcCommonEnum.FILETRANCODE.getCode();
			if (BusiUtil.isNotNull(glBatchTran.getTranCode())) {
				transferCode = glBatchTran.getTranCode();
			}
			// Sends the local file to the row's result path under the same file name.
			fileSystemServiceImpl.uploadFile(backlocalFilename, new File(glBatchTran.getResultFilePath(), fileName), null, transferCode);
			log.error("文件传输结束>>>>>>>>>>>>>>>>>>>");

			// 报错文件上传成功
			glBatchTran.setResultFileStatus("S");
			// Only the first row is updated with the "S" result status.
			glBatchTranDao.update(glBatchTran);

		} catch (Exception e) {
			log.error("错误文件上传失败>>>>>>>>>>>>>>>>>>>>>end:" + e.toString());
			// Covers a failed write, upload or update alike; the update carries only the batch
			// number, status "E" and the description.
			batchTranParam.setResultFileStatus("E");
			batchTranParam.setErrorDesc("错误文件上传失败");
			glBatchTranDao.update(batchTranParam);
		}
	}
	/**
	 * 根据文件类型生成文件;
	 */
	private void makeFile(String fileType, List<GlBatchTran> glBatchTranError,
											 String batchNo, String backlocalFilename) {
			// Each known file type reads its own error table filtered by batch number; any other
			// type falls back to the transaction error history.
			switch (fileType) {
					case "INP_POST_HIST":
							GlErrorPostHist glErrorPostHistPo = new GlErrorPostHist();
							glErrorPostHistPo.setBatchNo(batchNo);
							List<GlErrorPostHist> glErrorPostHist
											= glErrorPostHistDao.selectList("selectList", glErrorPostHistPo);
							FileUtil.write(backlocalFilename, glErrorPostHist, true);
							break;
					case "GL_PROD_ACCT":
							GlProdAcctBalError glProdAcctBalError = new GlProdAcctBalError();
							glProdAcctBalError.setBatchNo(batchNo);
							List<GlProdAcctBalError> glProdAcctBalErrorHist
											= glProdAcctBalErrorDao.selectList(glProdAcctBalError);
							FileUtil.write(backlocalFilename, glProdAcctBalErrorHist, true);
							break;
					default:
							// Starts empty so that a file is still written when no row of the
							// batch failed.
							List<GlErrorTranHist> glErrorTranHistList = new ArrayList<GlErrorTranHist>();
							if (BusiUtil.isNotNull(glBatchTranError)) {
								GlErrorTranHist glErrorTranHist =
												new GlErrorTranHist();
								glErrorTranHist.setBatchNo(batchNo);
								glErrorTranHistList =
												glErrorTranHistDao.selectList(glErrorTranHist);
							}
							FileUtil.write(backlocalFilename, glErrorTranHistList, true);
							break;
			}
	}
}
