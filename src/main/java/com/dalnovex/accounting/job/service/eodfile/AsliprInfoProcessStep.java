/*
 * Loads a balance-sheet report file into the database as a paged, partitioned batch step built on
 * BatchPostFileTranHistComponent. afterPartition empties the error and source tables and deletes
 * old-table and check-result rows for the last run date. getNodeIdList resolves the file path from
 * the RPT_ASLIPR definition of system GL. getPageList reads one page of rows from that path.
 * writeChunk stores each page unchanged in the source table, maps valid rows into the old table,
 * and writes rejected rows to the error table, marking the context with STATUS N. A read failure
 * records a BsFileCheckDetail row instead and yields an empty page.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GlAsliprInfoSourceToGlAsliprInfoErrorConvert;
import com.dalnovex.accounting.convert.GlAsliprInfoSourceToGlAsliprInfoOldConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoCheckResult;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoError;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoOld;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.report.api.AsliprInfoErrorService;
import com.dalnovex.accounting.report.api.AsliprInfoOldService;
import com.dalnovex.accounting.report.api.AsliprInfoSourceService;
import com.dalnovex.accounting.report.dao.GlAsliprInfoCheckResultDao;
import com.dalnovex.accounting.report.dao.GlAsliprInfoErrorDao;
import com.dalnovex.accounting.report.dao.GlAsliprInfoOldDao;
import com.dalnovex.accounting.report.dao.GlAsliprInfoSourceDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @describe : 资产负债表文件解析入库处理
 *
 */
@Service("asliprInfoProcessStep")
public class AsliprInfoProcessStep extends BatchPostFileTranHistComponent<GlAsliprInfoSource, GlAsliprInfoSource> {

	private static final Logger log = LoggerFactory.getLogger(AsliprInfoProcessStep.class);

	private static final int MAX_INDEX = 2500;
	/**
	 * Source currency codes that writeChunk maps to the stored ccy values CBT, OCT and UBT
	 * respectively. Any other currency code is copied unchanged.
	 */
	private static final String BOSACN = "BOSACN";
	private static final String BOSTCN = "BOSTCN";
	private static final String BOSTUS = "BOSTUS";
	/**
	 * FILE is the message recorded by generateDetail when a page cannot be read. ERROR is the
	 * prefix of every exception-based error description and the text logged with the exception.
	 */
	private static final String FILE = "资产负债表文件解析失败";
	private static final String ERROR = "资产负债表文件解析入库异常请检查文件格式是否正确";

	@Resource
	private BsFileCheckDetailDao bsFileCheckDetailDao;

	@Resource
	private AsliprInfoSourceService asliprInfoSourceService;

	@Resource
	private AsliprInfoOldService asliprInfoOldService;

	@Resource
	private AsliprInfoErrorService asliprInfoErrorService;

	@Resource
	private GlAsliprInfoOldDao glAsliprInfoOldDao;

	@Resource
	private GlStor glStor;

	@Resource
	private GlFileDefineDao glFileDefineDao;

	@Resource
	private GlAsliprInfoSourceDao glAsliprInfoSourceDao;

	@Resource
	private GlAsliprInfoErrorDao glAsliprInfoErrorDao;

	@Resource
	private GlAsliprInfoCheckResultDao glAsliprInfoCheckResultDao;


	/**
	 * <p>功能描述：<br>
	 *	  <ul>
	 *	    <li>（1）清洗明细表</li>
	 * 	  </ul>
	 * <p>
	 */
	@Override
	public void afterPartition(PartitionContext batchContext) {
		super.afterPartition(batchContext);
		// The last run date scopes only the old-table and check-result deletes. The error table
		// and the source table are emptied completely, whatever dates their rows carry.
		Date lastRunDate = glStor.getGlSystem().getLastRunDate();
		//清空错误表
		glAsliprInfoErrorDao.deleteAll();

		//清空向下送报文前的数据源表
		glAsliprInfoSourceDao.delete("deleteAllDate",new GlAsliprInfoSource());

		//清空本期解析入库之前删除日期表内数据
		GlAsliprInfoOld glAsliprInfoOld = new GlAsliprInfoOld();
		glAsliprInfoOld.setReportDate(lastRunDate);
		// Rows for deletion are chosen through a probe object whose only field set is the last run
		// date.
		glAsliprInfoOldDao.delete(glAsliprInfoOld);

		//校验结果表删除
		GlAsliprInfoCheckResult glAsliprInfoCheckResult = new GlAsliprInfoCheckResult();
		glAsliprInfoCheckResult.setReportDate(lastRunDate);
		glAsliprInfoCheckResultDao.delete(glAsliprInfoCheckResult);
	}

	/**
	 * <p>功能描述：<br>
	 * <ul>
	 *     <li>（1）获取解析的文件名称，返回多个文件名称列表</li>
	 * </ul>
	 */
	@Override
	public List<String> getNodeIdList(PartitionContext partitionContext, String center) {
		List<String> files = new ArrayList<>();
		Date runDate = glStor.getGlSystem().getLastRunDate();
		//文件定义
		GlFileDefine glFileDefinePo = new GlFileDefine();
		glFileDefinePo.setBusiType("RPT_ASLIPR");
		glFileDefinePo.setSystemId("GL");
		// Looks up the RPT_ASLIPR definition for system GL. forDateChange then resolves its path
		// and name formats against the run date, and their concatenation becomes the single node
		// id, so the step works on exactly one file.
		GlFileDefine detailFileDefine = glFileDefineDao.selectOne(glFileDefinePo);
		detailFileDefine = glFileDefineDao.forDateChange(detailFileDefine, runDate);
		String detailPath = detailFileDefine.getInsidePathFormat() + detailFileDefine.getInsideNameFormat();
		files.add(detailPath);
		return files;
	}

	/**
	 * <p>功能描述：<br>
	 * <ul>
	 *     <li>（1）根据文件名称返回每个批次解析出的文件内容</li>
	 * </ul>
	 * <p>
	 *
	 * @param batchContext : 步骤上下文，其节点为文件名称
	 */
	@Override
	public List<GlAsliprInfoSource> getPageList(StepContext batchContext, int offset) {
		// The node id is the full file path built by getNodeIdList.
		String detailPath = batchContext.getDataLocation().getNodeId();
		List<GlAsliprInfoSource> glAsliprInfoSourceList = new ArrayList<>();
		try {
			// The reader comes from the GL system definition. The offset and the configured page
			// size choose which slice of the file this call returns.
			SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef("GL");
			glAsliprInfoSourceList = systemCommentService.readAsliprInfo(detailPath,
					offset,
					batchContext.getRuntimeProperties().getPageSize());
		} catch (Exception e) {
			// A read failure does not throw. It is logged and recorded as a file-check detail
			// carrying the FILE message, and the initial empty list is returned.
			log.error("读取文件内容失败" + e);
			generateDetail("RPT_ASLIPR",detailPath,FILE);
		}
		return glAsliprInfoSourceList;
	}

	/**
	 * <p>功能描述：<br>
	 * <ul>
	 *     <li>（1）将每个批次解析出的数据入库源表，转换后入库老表，异常数据入库错误表</li>
	 * </ul>
	 * <p>
	 *
	 * @param batchContext
	 * @param item      : 每个批次的文件解析内容
	 */
	@Override
	public void writeChunk(StepContext batchContext, List<GlAsliprInfoSource> item) {
		Date runDate = new Date();
		List<GlAsliprInfoError> glAsliprInfoErrors = new ArrayList<>();
		if (BusiUtil.isNotNull(item)) {
			List<GlAsliprInfoOld> glAsliprInfoOldList = new ArrayList<>();
			// The whole page is written to the source table before any check, so rejected rows are
			// still kept there in raw form.
			asliprInfoSourceService.insertAddBatch(item);
			for (GlAsliprInfoSource glAsliprInfoSource : item) {
				try {
					//判断机构、币种、项目代码是否为空。
					if (!BusiUtil.isNotNullAll(glAsliprInfoSource.getBranch(), glAsliprInfoSource.getCurrCode(), glAsliprInfoSource.getProjectNo())) {
						GlAsliprInfoError error = GlAsliprInfoSourceToGlAsliprInfoErrorConvert.INSTANCE.to(glAsliprInfoSource);
						error.setErrorDesc("文件存在必输项为空，请检查文件");
						glAsliprInfoErrors.add(error);
						continue;
					}
					GlAsliprInfoOld glAsliprInfoOld = GlAsliprInfoSourceToGlAsliprInfoOldConvert.INSTANCE.to(glAsliprInfoSource);
					//项目代码特殊开头处理
					if (glAsliprInfoOld.getProjectNo().startsWith("$")) {
						// replace swaps every $ in the code, not only the leading one; for
						// example, $A$1 becomes SAS1.
						String replace = glAsliprInfoOld.getProjectNo().replace("$", "S");
						glAsliprInfoOld.setProjectNo(replace);
					}
					//币种代码转换
					if (BusiUtil.isEquals(BOSACN, glAsliprInfoSource.getCurrCode())) {
						glAsliprInfoOld.setCcy("CBT");
					} else if (BusiUtil.isEquals(BOSTCN, glAsliprInfoSource.getCurrCode())) {
						glAsliprInfoOld.setCcy("OCT");
					} else if (BusiUtil.isEquals(BOSTUS, glAsliprInfoSource.getCurrCode())) {
						glAsliprInfoOld.setCcy("UBT");
					} else {
						glAsliprInfoOld.setCcy(glAsliprInfoSource.getCurrCode());
					}
					// Defaults to N. Only the four-character yearly form below changes it to Y.
					glAsliprInfoOld.setYearEndFlag("N");
					// The length of dataDate picks the frequency: 8 is a single day (DL), 6 a
					// month taken to its last day (ML), 5 a period code, and 4 a whole year (FY).
					// A null dataDate throws here and is caught as an error row.
					if (glAsliprInfoSource.getDataDate().length() == 8) {
						glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate()));
						glAsliprInfoOld.setReportFreq("DL");
					} else if (glAsliprInfoSource.getDataDate().length() == 6) {
						// For example, 202402 is parsed as a month, and getMonthLastDay moves it
						// to the last day of February 2024.
						glAsliprInfoOld.setReportDate(DateUtils.getMonthLastDay(BusiUtil.convertStr3Date(glAsliprInfoSource.getDataDate())));
						glAsliprInfoOld.setReportFreq("ML");
					} else if (glAsliprInfoSource.getDataDate().length() == 5) {
						// The fifth character picks the period: 1 to 4 give quarter ends (QL), 5
						// and 6 half-year ends (HY), 7 gives yyyy1130 (TB). Any other digit is
						// logged and the row goes to the error table through the catch.
						switch (glAsliprInfoSource.getDataDate().substring(4, 5)) {
							case "1":
								glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "0331"));
								glAsliprInfoOld.setReportFreq("QL");
								break;
							case "2":
								glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "0630"));
								glAsliprInfoOld.setReportFreq("QL");
								break;
							case "3":
								glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "0930"));
								glAsliprInfoOld.setReportFreq("QL");
								break;
							case "4":
								glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "1231"));
								glAsliprInfoOld.setReportFreq("QL");
								break;
							case "5":
								glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "0630"));
								glAsliprInfoOld.setReportFreq("HY");
								break;
							case "6":
								glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "1231"));
								glAsliprInfoOld.setReportFreq("HY");
								break;
							case "7":
								glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "1130"));
								glAsliprInfoOld.setReportFreq("TB");
								break;
							default:
								log.error("上送日期不正确");
								throw new IllegalArgumentException("上送日期不正确");
						}
					} else if (glAsliprInfoSource.getDataDate().length() == 4) {
						// For example, 2023 becomes 20231231 with frequency FY and the year-end
						// flag set.
						glAsliprInfoOld.setReportDate(BusiUtil.convertStr2Date(glAsliprInfoSource.getDataDate().substring(0, 4) + "1231"));
						glAsliprInfoOld.setReportFreq("FY");
						glAsliprInfoOld.setYearEndFlag("Y");
					} else {
						// Any other length sends the row to the error table through the catch.
						throw new IllegalArgumentException("上送日期不正确");
					}
					// Only rows that pass every mapping reach the old-table list. Rejected rows
					// end up only in the source table and the error table.
					glAsliprInfoOldList.add(glAsliprInfoOld);
				} catch (Exception e) {
					log.error(ERROR, e);
					String errorDesc = ERROR + e.toString();
					GlAsliprInfoError error = GlAsliprInfoSourceToGlAsliprInfoErrorConvert.INSTANCE.to(glAsliprInfoSource);
					error.setErrorDesc(errorDesc);
					// The description is ERROR followed by the exception text, cut to 3000
					// characters; a 3100-character description keeps only its first 3000.
					if (errorDesc.length() > 3000) {
						error.setErrorDesc(errorDesc.substring(0, 3000));
					}
					glAsliprInfoErrors.add(error);
				}
			}
			//入库老表（送后续流程的表）
			asliprInfoOldService.insertAddBatch(glAsliprInfoOldList);
			// When any row was rejected, STATUS N is put on the step context before the errors are
			// stored. Valid rows of the same chunk have already been inserted into the old table.
			if (BusiUtil.isNotNull(glAsliprInfoErrors)) {
				batchContext.setParam("STATUS", "N");
				//入库错误表
				asliprInfoErrorService.insertAddBatch(glAsliprInfoErrors);
			}
		}
	}

	/**
	 * Records one file-check detail row. Its description joins the type, path and message with
	 * hyphens, for example RPT_ASLIPR-<path>-<message>. Start and end times are the same instant,
	 * and both the batch number and the sequence number take the value of DateUtils.getDate().
	 */
	public void generateDetail(String sumFileType, String path, String message) {
		BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
		StringBuilder result = new StringBuilder();
		result = result.append(sumFileType).append("-").append(path).append("-").append(message);
		Date date = new Date();
		bsFileCheckDetail.setStartDate(date);
		bsFileCheckDetail.setEndDate(date);
		bsFileCheckDetail.setBatchNo(DateUtils.getDate());
		bsFileCheckDetail.setSeqNo(DateUtils.getDate());
		bsFileCheckDetail.setFileName(path);
		bsFileCheckDetail.setLocalFileName(path);
		bsFileCheckDetail.setErrorDesc(result.toString());
		// The index id is drawn from a sequence, so each recorded failure gets its own row id.
		bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
		bsFileCheckDetailDao.insert(bsFileCheckDetail);

	}
}
