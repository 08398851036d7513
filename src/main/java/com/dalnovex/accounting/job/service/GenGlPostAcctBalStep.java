/*
 * Loads balance-source files for one system into the database and records how each file went. exe
 * queries selectErrorFileCheck with the run date, the systemId parameter, file type
 * EOD_GL_POST_ACCT_BAL and end flag "I". For each check record it raises the batch number and
 * lists its remote files, then downloads each file, reads it into BsSubjectBalanceSource rows and
 * inserts them one at a time. Each listed file gets a BsFileCheckDetail with status N (download
 * failed), E (read or insert failed) or I (loaded), and the record's end flag becomes F, E or Y to
 * match. Records are updated, and details inserted, in two batches after the loop.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSourceDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("genGlPostAcctBalStep")
public class GenGlPostAcctBalStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(GenGlPostAcctBalStep.class);

	/**
	 * Cap on stored error text: a longer description is cut to its first ERROR_LENGTH - 500 = 3500
	 * characters.
	 */
	public static final int ERROR_LENGTH = 4000;

	@Resource(name= "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;
	@Resource
	private BsFileCheckDao bsFileCheckDao;
	@Resource
	private BsFileCheckDetailDao bsFileCheckDetailDao;
	@Resource
	private BsSubjectBalanceSourceDao bsSubjectBalanceSourceDao;
	@Resource
	private GlStor glStor;

	public void exe(NormalStepContext batchContext) {
		if (log.isDebugEnabled()) {
			log.debug("genGlPostAcctBalStep Start!");
		}

		// The run date is used as the transaction-date filter of the file-check query.
		Date runDate = glStor.getGlSystem().getRunDate();
		String systemId = (String)batchContext.getParam("systemId");

		BsFileCheck queryParam = new BsFileCheck();
		queryParam.setEndFlag("I");
		queryParam.setFileType("EOD_GL_POST_ACCT_BAL");
		queryParam.setTranDate(runDate);
		queryParam.setSystemId(systemId);
		List<BsFileCheckDetail> bsFileCheckDetailList = new ArrayList<>();
		List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectErrorFileCheck", queryParam);
		List<BsFileCheck> bsFileChecks = new ArrayList<>();

		if (BusiUtil.isNotNull(bsFileCheckList)) {
			for (BsFileCheck checkPo:bsFileCheckList) {
				// The batch number is stored as text and raised by one, so "3" becomes "4";
				// non-numeric text makes Integer.valueOf throw NumberFormatException, which is not
				// caught and ends exe.
				checkPo.setBatchNo(String.valueOf(Integer.valueOf(checkPo.getBatchNo()) + 1));
				// All later changes go to the object that forDateChange returns.
				checkPo = bsFileCheckDao.forDateChange(checkPo);
				checkPo.setStartDate(new Date());
				List<String> files;
				try {
					files = fileSystemServiceImpl.listFiles(checkPo.getFileName(), checkPo.getFileType(), checkPo.getSystemId());
				}catch (Exception e){
					checkPo.setEndFlag("F");
					log.error(e.toString());
					bsFileChecks.add(checkPo);
					continue;
				}
				// Running row count over this record's files that loaded; it is stored on the
				// record after each such file.
				int totalNum = 0;
				for (String file:files) {
					log.error("genGlPostAcctBalStep 文件开始解析！！！第 _{}次",file);
					BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
					// Each file gets its own detail row with a fresh sequence ID, linked to the
					// record by seqNo and batch number.
					bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
					bsFileCheckDetail.setStartDate(new Date());
					bsFileCheckDetail.setSeqNo(checkPo.getSeqNo());
					bsFileCheckDetail.setFileName(file);
					bsFileCheckDetail.setLocalFileName(checkPo.getLocalFileName());
					bsFileCheckDetail.setBatchNo(checkPo.getBatchNo());
					try{
						log.error("genGlPostAcctBalStep 开始下载文件！！！{}", file);
						fileSystemServiceImpl.isDownloadFile(file,checkPo.getLocalFileName(),checkPo.getSystemId());
						log.error("genGlPostAcctBalStep 下载文件结束！！！{}", file);
						bsFileCheckDetail.setStatus("Y");
					}catch (Exception e) {
						log.error("genGlPostAcctBalStep 文件下载异常！！！{}次，{}",file, e.toString());
						bsFileCheckDetail.setStatus("N");
						bsFileCheckDetail.setErrorDesc(file + "文件下载失败");
						checkPo.setEndFlag("F");
						if ((file + "文件下载失败").length() > ERROR_LENGTH) {
							bsFileCheckDetail.setErrorDesc((file + "文件下载失败").substring(0, ERROR_LENGTH - 500));
						}
						bsFileCheckDetailList.add(bsFileCheckDetail);
						log.error("genGlPostAcctBalStep 文件下载异常", e.getMessage());
						continue;
					}
					// The local path is the record's local name plus the text after the last '/';
					// with no '/' in the path, fileName stays empty and localDownPath is only the
					// local name.
					String fileName ="";
					if (file.contains("/")){
						//取出最后一个参数
						fileName = file.substring(file.lastIndexOf('/')+1);
					}
					String localDownPath = checkPo.getLocalFileName() + fileName;
					bsFileCheckDetail.setLocalFileName(localDownPath);
					int realNum = 0;
					StringBuilder error = new StringBuilder();
					//开始读取文件
					try{
						log.error("genGlPostAcctBalStep 开始远程服务器文件下载到本地！！");
						List<BsSubjectBalanceSource> bsSubjectBalanceSources = FileUtil.readFileToList(localDownPath, BsSubjectBalanceSource.class, 0, Integer.MAX_VALUE);
						realNum = bsSubjectBalanceSources.size();
						if (BusiUtil.isNotNull(bsSubjectBalanceSources)) {
							log.error("genGlPostAcctBalStep 远程服务器文件下载到本地插入数据库！！！");
							for (BsSubjectBalanceSource bsSubjectBalanceSource:bsSubjectBalanceSources) {
								// A failing insert does not stop the loop. The text of each failed
								// row is appended, and a single SERVICE0006 exception after the
								// loop sends the file to the parse-failure branch.
								try {
									bsSubjectBalanceSourceDao.insert(bsSubjectBalanceSource);
								}catch (Exception e) {
									error.append(bsSubjectBalanceSource.toString()).append("插入失败");
								}
							}
							if (error.length() > 0) {
								throw Exceptions.createException("SERVICE0006",
										error.toString());
							}
						}
					}catch (Exception e) {
						// A read or insert failure marks both the file and the record E; rows
						// inserted before the failure are not removed here.
						bsFileCheckDetail.setStatus("E");
						bsFileCheckDetail.setErrorDesc(file + "文件解析失败" + e.toString());
						checkPo.setEndFlag("E");
						if ((file + "文件解析失败" + e.toString()).length() > ERROR_LENGTH) {
							bsFileCheckDetail.setErrorDesc((file + "文件解析失败" + e.toString()).substring(0, ERROR_LENGTH - 500));
						}
						log.error("genGlPostAcctBalStep 文件解析失败！！！_{},{}", e.getMessage(),e.toString());
						bsFileCheckDetailList.add(bsFileCheckDetail);
						continue;
					}
					// Reached only when the download, the read and every insert succeeded.
					bsFileCheckDetail.setNum(realNum);
					bsFileCheckDetail.setStatus("I");
					// The end flag keeps an earlier failure, and the count sums all files
					// processed successfully.
					if (!"F".equals(checkPo.getEndFlag()) && !"E".equals(checkPo.getEndFlag())) {
						checkPo.setEndFlag("Y");
					}
					// Example: files of 10 and 5 rows that both load give num 15; if the second
					// fails to read, num stays 10.
					totalNum += realNum;
					checkPo.setNum(totalNum);
					bsFileCheckDetail.setEndDate(new Date());
					bsFileCheckDetailList.add(bsFileCheckDetail);
				}
			}
			// Check records are written back in one batch and detail rows inserted in another; an
			// exception that escapes the loop leaves both unsaved.
			if (!bsFileCheckList.isEmpty()){
				bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);
			}
			if (!bsFileCheckDetailList.isEmpty()){
				bsFileCheckDetailDao.insertAddBatch(bsFileCheckDetailList);
			}
		}
	}
}
