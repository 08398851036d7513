/*
 * Compares a summary (FLG) file with its detail (DAT) file for the end-of-day batch and stores
 * each missing file or mismatch as a check-detail row. exe loads both file definitions under
 * system "GL", resolves them against the last run date and decides whether to check at all.
 * checkFile reads the declared line count and size from the summary file and measures the detail
 * file through getFileSizeAndCount. Each discrepancy becomes one generateDetail insert; a mismatch
 * never throws, so the batch step continues.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.AllFileCheckFlg;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Description: 日终批量-文件明细汇总文件校验
 * <p>
 */
@Component
public class BatchRptFileDetailSumCheckComponent {

	private static final Logger log = LoggerFactory.getLogger(BatchRptFileDetailSumCheckComponent.class);

	/**
	 * Messages placed at the end of the error description for a missing summary file, a missing
	 * detail file, or a size or line-count mismatch.
	 */
	private String FILE_SUM_FAIL="FLG文件摘要未收到";

	private String FILE_DETAIL_FAIL="DAT文件摘要未收到";
	
	private static final String TXT_FILE_SIZE = "文件大小不对";
	private static final String TXT_FILE_COUNT = "文件行数不对";

	private static final String GET_LONG_FAIL = "获取长度失败";

	@Resource
	private GlStor glStor;
	
	@Resource
	private GlFileDefineDao glFileDefineDao;
	
	@Resource
	private GlSystemDao glSystemDao;

	@Resource
	private BsFileCheckDetailDao bsFileCheckDetailDao;

	/**
	 * 批量-文件明细汇总文件校验
	 * @param batchContext
	 * @param sumFileType 文件摘要类型
	 * @param fileType 文件类型
	 */
	public void exe(NormalStepContext batchContext, String sumFileType, String fileType) {
		// 工作日期
		Date runDate = glStor.getGlSystem().getLastRunDate();

		// 取文件摘要定义日期转换
		GlFileDefine glFileDefinePo = new GlFileDefine();
		// One query object serves both lookups: only busiType changes in between, so the systemId
		// "GL" applies to both.
		glFileDefinePo.setBusiType(sumFileType);
		glFileDefinePo.setSystemId("GL");
		GlFileDefine sumFileDefine = glFileDefineDao.selectOne(glFileDefinePo);
		// 取文件定义日期转换
		glFileDefinePo.setBusiType(fileType);
		GlFileDefine detailFileDefine = glFileDefineDao.selectOne(glFileDefinePo);

		// 存入参数的处理
		GlFileDefine sumFile = glFileDefineDao.forDateChange(sumFileDefine, runDate);
		// checkFile builds its paths from these resolved definitions, not from the rows read
		// above.
		GlFileDefine detailFile = glFileDefineDao.forDateChange(detailFileDefine, runDate);
		GlSystem glSystem = glSystemDao.getDate();
		// Only the BEFORE branch below uses the year-end date.
		Date yearLastDate = DateUtils.getYearLastDate(runDate);
		// BEFORE类任务仅在年末最后一天校验
		if (sumFileType.contains("BEFORE") && BusiUtil.isEquals(runDate, yearLastDate)){
			// For example, a sumFileType containing "BEFORE" on any day other than the year's last
			// day is never checked.
			checkFile(sumFile, detailFile, sumFileType, fileType);
		}
		// 非BEFORE类任务每次都校验
		if (!sumFileType.contains("BEFORE")){
			// The two conditions cannot both hold, so checkFile runs at most once per call.
			checkFile(sumFile, detailFile, sumFileType, fileType);
		}

	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getFileSizeAndCount(String fileName) {
		// The keys "size" and "count" hold numbers as strings. If the file cannot be opened,
		// "size" stays absent because those errors are only logged, and callers then read null for
		// it.
		Map<String, String> map = new HashMap();
		try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
			// The size is the available() value of a freshly opened stream, taken as the byte
			// count to compare.
			String available = String.valueOf(fileInputStream.available());
			map.put("size", available);
		} catch (FileNotFoundException e) {
			log.error("there has some error", e);
		} catch (IOException e1) {
			log.error("there has some error", e1);
		}
		Path file = Paths.get(fileName);
		// Unlike the size step, a read failure while counting lines aborts with a business
		// exception.
		try (Stream<String> stream = Files.lines(file)) {
			String count = String.valueOf(stream.count());
			map.put("count", count);
		} catch (IOException e) {
			throw Exceptions.createException("ONLINE0312");
		}
		return map;
	}

    /**
     * No separator is added between the path format and the name format, so the path part must
     * already end with one.
     */
    public void checkFile(GlFileDefine sumFile, GlFileDefine detailFile, String sumFileType, String fileType){
		// 文件摘要文件路径
		String SumPath = sumFile.getInsidePathFormat() + sumFile.getInsideNameFormat();
		// 文件明细文件路径
		String detailPath = detailFile.getInsidePathFormat() + detailFile.getInsideNameFormat();
		File fileSum = new File(SumPath);
		File fileDetail = new File(detailPath);
		// Content is compared only when both files exist. The missing-file checks below are
		// separate, so a run with both files absent records two rows.
		if (fileSum.exists() && fileDetail.exists()){
			// 文件摘要文件内容
			AllFileCheckFlg allFileCheckFlg = com.dalnovex.accounting.engine.fileaccess.util.Files.allFileCheckFlg(SumPath, "UTF-8");
			String num = String.valueOf(allFileCheckFlg.getNum());
			String size = String.valueOf(allFileCheckFlg.getSize());
			// 文件明细文件内容
			Map<String, String> map = getFileSizeAndCount(fileDetail.toString());
			// The check compares strings: a detail count "120" matches a declared num of 120 only
			// after both become "120".
			if (BusiUtil.isNotEquals(map.get("count"), num)) {
				// Mismatch rows pass the summary path in the first slot, so the description reads
				// summaryPath-detailPath-message.
				generateDetail(SumPath, detailPath, TXT_FILE_COUNT);
			}
			if (BusiUtil.isNotEquals(map.get("size"), size)) {
				generateDetail(SumPath, detailPath, TXT_FILE_SIZE);
			}
		}
		// 若文件摘要不存在则写入明细
		if (!fileSum.exists()) {
			// Produces a description such as sumFileType-path-FLG文件摘要未收到.
			generateDetail(sumFileType, SumPath, FILE_SUM_FAIL);
		}
		// 若明细文件不存在则写入明细
		if(!fileDetail.exists()){
			generateDetail(fileType, detailPath, FILE_DETAIL_FAIL);
		}
	}

	/**
	 * Inserts one BsFileCheckDetail whose description is first-path-message. Start and end are
	 * both the current time, batchNo and seqNo both come from DateUtils.getDate(), and glIndexId
	 * comes from the sequence.
	 */
	public void generateDetail(String sumFileType, String path, String message){
		BsFileCheckDetail bsFileCheckDetail= new BsFileCheckDetail();
    	StringBuilder result = new StringBuilder();
    	result=result.append(sumFileType).append("-").append(path).append("-").append(message);
    	bsFileCheckDetail.setStartDate(new Date());
    	bsFileCheckDetail.setEndDate(new Date());
    	bsFileCheckDetail.setBatchNo(DateUtils.getDate());
    	bsFileCheckDetail.setSeqNo(DateUtils.getDate());
    	bsFileCheckDetail.setFileName(path);
    	bsFileCheckDetail.setLocalFileName(path);
    	bsFileCheckDetail.setErrorDesc(result.toString());
    	bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
    	bsFileCheckDetailDao.insert(bsFileCheckDetail);

	}
}
