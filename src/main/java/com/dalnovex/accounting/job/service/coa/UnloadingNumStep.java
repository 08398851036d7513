/*
 * Writes plain text files for the last run date recorded in GL_SYSTEM, one file per configured
 * table. exe reads that date from GlStor, loads every unload definition from CoaSummaryRepository,
 * checks each one, and resolves its table name from the summary dimension and file type. It then
 * fetches that table's rows for the date through CoaSummaryService and passes them to
 * creatUnloadFile. A DETAIL definition resolves to a comma-separated list of tables, and each
 * table gets its own file. Any failed check throws, which stops the loop and leaves later
 * definitions unprocessed.
 */
package com.dalnovex.accounting.job.service.coa;

import com.dalnovex.accounting.coasummary.api.CoaSummaryService;
import com.dalnovex.accounting.coasummary.repo.CoaSummaryRepository;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlUnloadDataDef;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @describe : 卸数功能
 *
 */
@Service("unloadingNumStep")
public class UnloadingNumStep extends AbstractTStep{

	private static final Logger logger = LoggerFactory.getLogger(UnloadingNumStep.class);

	//明细标志
	private static final String UNLOAD_DETAIL = "DETAIL";

	@Resource
	private CoaSummaryService coaSummaryService;

	@Resource
	private CoaSummaryRepository coaSummaryRepository;

	@Resource
	private GlStor glStor;

	/**
	 * 	*功能描述：<br>
	 * 	<p>
	 *		<ul>
	 *			<li>[1.日切时间获取]</li>
	 *	 	</ul>
	 * 		<ul>
	 *			<li>[2.卸数相关信息获取]</li>
	 *	 	</ul>
	 * 		<ul>
	 *			<li>[3.卸数配置信息循环]</li>
	 *	 	</ul>
	 * <p>
	 * @param batchContext TSTEP参数
	 */
	@Override
	public void exe(NormalStepContext batchContext) {
		logger.info("卸数功能>>>>>>>>>>>>>>>>>>>>>>>>>>开始");
		GlSystem glSystem = glStor.getGlSystem();
		// A missing system record stops the step before any file is touched, because the run date
		// drives every query and every output path.
		if (Objects.isNull(glSystem)) {
			throw Exceptions.createException("GL0000", new Object[]{"GL_SYSTEM GET ERROR!!!"});
		}
		Date lastRunDate = glSystem.getLastRunDate();
		String lastRunDateStr = BusiUtil.convertDate2Str(lastRunDate);
		List<GlUnloadDataDef> glUnloadDataDefs = coaSummaryRepository.queryUnloadDataAll();
		// When no definitions are configured there is nothing to unload, and the step ends
		// normally.
		if (BusiUtil.isNull(glUnloadDataDefs)) {
			return;
		}
		for (GlUnloadDataDef glUnloadDataDef : glUnloadDataDefs) {
			String summaryDimension = glUnloadDataDef.getSummaryDimension();
			String fileType = glUnloadDataDef.getFileType();
			String filePath = glUnloadDataDef.getFilePath();
			// The dimension and file type drive the table lookup, and the path is the output root,
			// so an empty value in any of them fails the whole step.
			if (BusiUtil.isNull(summaryDimension) || BusiUtil.isNull(filePath) || BusiUtil.isNull(fileType)) { throw Exceptions.createException("COASUMMARY0013");}
			if (!filePath.startsWith("/")) {   throw Exceptions.createException("COASUMMARY0015");} //路径开头必须为‘/’
			String unloadTableName = coaSummaryRepository.getUnloadTableName(summaryDimension,fileType);
			if (BusiUtil.isNull(unloadTableName)) { throw Exceptions.createException("COASUMMARY0013");}
			List list = null;
			//明细
			if (UNLOAD_DETAIL.equals(fileType)) {
				// For example, a resolved name of A,B writes A_<date>.txt under
				// filePath/dimension/A/<date> and B_<date>.txt under filePath/dimension/B/<date>,
				// each holding only its own table's rows.
				String[] split = unloadTableName.split(",");
				for (String detailTableName : split) {
					List detailList = new ArrayList<>();
					detailList = coaSummaryService.getResultByTableName(detailTableName,lastRunDate);
					creatUnloadFile(summaryDimension, filePath, detailTableName, lastRunDateStr, detailList);
				}
			}else {//非明细
				list = coaSummaryService.getResultByTableName(unloadTableName,lastRunDate);
				creatUnloadFile(summaryDimension, filePath, unloadTableName, lastRunDateStr, list);
			}
		}
	}

	/**
	 * 	*功能描述：<br>
	 * 	<p>
	 *		[生成卸数文件]
	 * <p>
	 * @param summaryDimension 卸数代码
	 * @param filePath 路径
	 * @param unloadTableName 卸数表名
	 * @param lastRunDate 日切日期
	 * @param list 文件内容
	 *
	 */
	private void creatUnloadFile(String summaryDimension, String filePath, String unloadTableName, String lastRunDate,List list) {
		// The output path is filePath/summaryDimension/table/date/table_date.txt, so every table
		// and date has its own directory, and a rerun for the same date targets the same file.
		File file = new File(filePath + File.separator + summaryDimension + File.separator + unloadTableName + File.separator + lastRunDate, unloadTableName + "_" + lastRunDate + ".txt");
		// A file left from an earlier run for the same date is removed before writing, so the new
		// file holds only this run's rows. If the delete fails, the step aborts.
		if (file.exists()) {
			boolean delete = file.delete();
			if(!delete){
				throw Exceptions.createException("DELETE FILE {} ERROR!!!"+file.getName());
			}
		}
		// Creates the whole dimension/table/date directory chain the first time it is needed.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			// A write failure is logged and rethrown, so the step fails instead of completing
			// without the file.
			FileUtil.write(file.getAbsolutePath(), list, true);//生成文件
		} catch (Exception e) {
			logger.error("WRITE FILE {} ERROR!!!"+e, file.getAbsolutePath());
			throw Exceptions.createException("GL0000", new Object[]{"WRITE FILE " + file.getAbsolutePath() + " ERROR!!!"});
		}
	}
}
