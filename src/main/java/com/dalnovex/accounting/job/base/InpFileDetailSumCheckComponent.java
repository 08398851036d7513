/*
 * Reconciles a batch's downloaded detail files against the batch's summary record and records the
 * outcome on each file entry. exe loads the summary (GlBatchTranDetail) and the per-file entries
 * (GlBatchTran) by batch number, and creates a list only for the given file type, so the other
 * check is skipped. dealDetailInfo first fetches and row-counts every file through
 * getDetailInfoData. It then hands the whole entry list to dealDetailFileData, which sums counts
 * and amounts across entries and compares them with the summary. A match marks every entry P in
 * one batch write; a mismatch marks each entry N in its own new transaction and then throws
 * BASE0008.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.dbmodel.GlBatchTranDetail;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDetailDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

// 统计每个文件的，明细文件的条数和总金额
@Component
public class InpFileDetailSumCheckComponent {
	
	private static final Logger log = LoggerFactory.getLogger(InpFileDetailSumCheckComponent.class);
	
	/**
	 * Upper bound on a stored error description. A download failure's text is the fixed message
	 * plus the full stack trace, cut to its first 2500 characters, so a 3000-character text keeps
	 * the message and loses the trace's last 500 characters.
	 */
	private static final int MAX_INDEX = 2500;
	
	/**
	 * Bean picked by the name fileSystemService. Its isDownloadFile copies a remote file (download
	 * path plus name) into an entry's local directory, and any exception it throws is treated as a
	 * failed download.
	 */
	@Resource(name = "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;
	
	@Resource
	private GlBatchTranDetailDao glBatchTranDetailDao;
	@Resource
	private GlBatchTranDao glBatchTranDao;
	/**
	 * Used only when a check fails, to give each N update its own REQUIRES_NEW transaction.
	 */
	@Resource
	private PlatformTransactionManager transactionManager;
	
	public void exe(NormalStepContext batchContext) {
		// batchNo keys both lookups below: the one summary record and the list of file entries.
		String batchNo = (String) batchContext.getParam("batchNo");
		log.error(batchContext.getParam("online.batch.attrparam").toString());
		//获取明细信息
		String fileType = (String) batchContext.getParam("fileType");
		
		//拿到详情文件
		GlBatchTranDetail glBatchTranDetail = new GlBatchTranDetail();
		glBatchTranDetail.setBatchNo(batchNo);
		// selectOne replaces the probe, which carries only batchNo, with the stored summary. Its
		// totals (tranTotalNum, tranTotalAmt, debit and credit item counts and amounts) are the
		// expected values the file entries are checked against.
		glBatchTranDetail = glBatchTranDetailDao.selectOne(glBatchTranDetail);
		
		GlBatchTran param = new GlBatchTran();
		param.setBatchNo(batchNo);
		//通过主表的批次的号，在批次文件流水表里边获取批次流水表的信息
		List<GlBatchTran> glBatchTranList = glBatchTranDao.selectList(param);
		
		// Only the list of the file type is given, so only its check runs.
		List<BsGlTranHist> bsGlTranHistList = BusiUtil.isEquals(fileType, "INP_TRAN_HIST") ? new ArrayList<>() : null;
		// For any other file type both lists stay null: getDetailInfoData leaves the entries
		// untouched and dealDetailFileData checks nothing.
		List<BsGlPostHist> bsGlPostHistList = BusiUtil.isEquals(fileType, "INP_POST_HIST") ? new ArrayList<>() : null;
		
		dealDetailInfo(fileType, glBatchTranList, glBatchTranDetail, bsGlTranHistList, bsGlPostHistList);
	}
	
	/**
	 * 处理详情文件
	 * @param fileType 明细文件的类型格式
	 * @param glBatchTranList 主文件的信息 通过文件的批次号，在叶子流水表里边拿到
	 * @param glBatchTranDetail 明细的文件信息
	 * @param bsGlTranHistList
	 * @param bsGlPostHistList
	 */
	public void dealDetailInfo(String fileType, List<GlBatchTran> glBatchTranList, GlBatchTranDetail glBatchTranDetail, List<BsGlTranHist> bsGlTranHistList, List<BsGlPostHist> bsGlPostHistList){
		
		//初始化的叶子文件信息
		List<GlBatchTran> glBatchTranListAll = new ArrayList<>();
		//通过主表的批次号，进行文件的下载和解析
		for(GlBatchTran glBatchTran : glBatchTranList){
			log.error("获取明细文件内容开始>>>>>>>>>>>>>>>>>");
			// getDetailInfoData mutates and returns the same entry, so glBatchTranListAll holds
			// the very objects in glBatchTranList. A download failure has already been saved as N
			// by the time it returns.
			GlBatchTran glBatchTranTemp = getDetailInfoData(fileType, glBatchTran);
			glBatchTranListAll.add(glBatchTranTemp);
		}
		
		for(GlBatchTran glBatchTran : glBatchTranListAll){
			log.error("明细文件处理开始>>>>>>>>>>>>>>>>>");
			// Because the entries are shared, the first S entry runs the check over the whole
			// list. A match turns every entry to P, so later entries no longer equal S; a mismatch
			// throws. Either way the check runs at most once.
			if(glBatchTran.getBatchStatus().equals("S")){
				dealDetailFileData(glBatchTranList, glBatchTranDetail, bsGlTranHistList, bsGlPostHistList);
			}
		}
	}
	
	/**
	 * 从接口机中下载文件到本地，并获取文件中的条数信息
	 * @param fileType
	 * @param glBatchTran
	 * @return
	 */
	public GlBatchTran getDetailInfoData(String fileType, GlBatchTran glBatchTran){
		 
		log.info("获取明细文件内容_glBatchTran:{}", glBatchTran.toString());
		boolean exists;
		Long fileMaxCount;
		// Transaction-history files are downloaded every time, with no check for a local copy,
		// unlike the posting branch below.
		if(BusiUtil.isEquals(fileType, "INP_TRAN_HIST")){
		    log.info("读取本地文件，判断是否存在 LocalFilePath_{},LocalFileName_{}", glBatchTran.getLocalFilePath(), glBatchTran.getLocalFileName());
		    	//从接口机下载文件到本地指定的路径中
		    	try {
		    		// The remote path and name are joined with no separator, so the path field
		    		// must end with one. The same holds for the local path and name when counting.
		    		fileSystemServiceImpl.isDownloadFile(glBatchTran.getTargetDownPath()+glBatchTran.getTargetDownName(), glBatchTran.getLocalFilePath(),glBatchTran.getSystemId());
		    		
		    		// Y is only an in-memory step. Unless counting throws, S overwrites it below,
		    		// and the success path saves nothing here, leaving persistence to
		    		// dealDetailFileData.
		    		glBatchTran.setBatchStatus("Y");
		    		glBatchTran.setErrorDesc("文件下载成功-详细文件对账解析节点");
		    		glBatchTran.setNarrative("文件下载成功_"+glBatchTran.getTargetDownPath()+glBatchTran.getTargetDownName());
		    		glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
		    	} catch (Exception e) {
		    		log.error("文件下载失败-详细文件对账解析节点"+e.getMessage());
		    		
		    		glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
		    		glBatchTran.setBatchStatus("N");
		    		glBatchTran.setErrorDesc("文件下载失败-详细文件对账解析节点：");
		    		
		    		String errorInfo = glBatchTran.getErrorDesc()+Arrays.toString(e.getStackTrace());
		    		if(errorInfo.length()>MAX_INDEX){
		    			errorInfo=errorInfo.substring(0, MAX_INDEX);
		    		}
		    		glBatchTran.setErrorDesc(errorInfo);
		    		// Saved at once so the failure is recorded even if no check follows. The entry
		    		// keeps status N, so the transaction-history sum skips it.
		    		glBatchTranDao.update(glBatchTran);
		    		return glBatchTran;
		    	}
		    
		    log.error("统计文件条数，本地下载路径_{}", glBatchTran.getLocalFilePath()+glBatchTran.getLocalFileName());
			// Counts the rows of the local file parsed as BsGlTranHist. The count becomes the
			// entry's tranTotalNum, which the transaction-history check sums, while tranTotalAmt
			// stays as loaded.
			fileMaxCount = FileUtil.getFileRowCount(glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName(), BsGlTranHist.class);
			log.info("文件的总比数为：{}" , fileMaxCount);
			
			glBatchTran.setBatchStatus("S");
			glBatchTran.setErrorDesc("文件解析成功-详细文件对账解析节点");
			glBatchTran.setNarrative("文件解析成功_"+glBatchTran.getTargetDownPath()+glBatchTran.getTargetDownName());
			glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			// intValue drops the high bits of a count above Integer.MAX_VALUE.
			glBatchTran.setTranTotalNum(fileMaxCount.intValue());
		}else if(BusiUtil.isEquals(fileType, "INP_POST_HIST")){
			
		    log.info("读取本地文件，判断是否存在 LocalFilePath_{},LocalFileName_{}",glBatchTran.getLocalFilePath(),glBatchTran.getLocalFileName());
		    // A local copy is reused when present, so a rerun does not download posting files
		    // again.
		    exists = FileUtil.exists(glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
			if (!exists) {

				// 如果本地文件不存在，则从接口机当中下载文件
				try {
					fileSystemServiceImpl.isDownloadFile(glBatchTran.getTargetDownPath() + glBatchTran.getTargetDownName(),
							glBatchTran.getLocalFilePath(),glBatchTran.getSystemId());

					glBatchTran.setBatchStatus("Y");
					glBatchTran.setErrorDesc("文件下载成功-详细文件对账解析节点");
					glBatchTran.setNarrative("文件下载成功_" + glBatchTran.getTargetDownPath() + glBatchTran.getTargetDownName());
					glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
				} catch (Exception e) {
					log.error("文件下载失败-详细文件对账解析节点" + e.getMessage());

					glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
					glBatchTran.setBatchStatus("N");
					glBatchTran.setErrorDesc("文件下载失败-详细文件对账解析节点：");

					String errorInfo = glBatchTran.getErrorDesc() + Arrays.toString(e.getStackTrace());
					if (errorInfo.length() > MAX_INDEX) {
						errorInfo = errorInfo.substring(0, MAX_INDEX);
					}
					glBatchTran.setErrorDesc(errorInfo);
					glBatchTranDao.update(glBatchTran);
					return glBatchTran;
				}
			}
		    
			log.error("统计文件条数，本地下载路径_{}", glBatchTran.getLocalFilePath()+glBatchTran.getLocalFileName());
			
			// Rows are counted as BsGlPost and the count goes to tranTotalNum. The posting check
			// below does not read it; that check uses each entry's debit and credit counts and
			// amounts as loaded.
			fileMaxCount = FileUtil.getFileRowCount(glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName(), BsGlPost.class);
			log.info("文件的总比数为：{}" , fileMaxCount);
			
			glBatchTran.setBatchStatus("S");
			glBatchTran.setErrorDesc("文件解析成功-详细文件对账解析节点");
			glBatchTran.setNarrative("文件解析成功_"+glBatchTran.getTargetDownPath()+glBatchTran.getTargetDownName());
			glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			glBatchTran.setTranTotalNum(fileMaxCount.intValue());
		}
		return glBatchTran;
	}
	
	/**
	 * 处理明细文件数据
	 * @param glBatchTranList
	 * @param glBatchTranDetail
	 * @param bsGlTranHistList
	 * @param bsGlPostHistList
	 */
	public void dealDetailFileData(List<GlBatchTran> glBatchTranList, GlBatchTranDetail glBatchTranDetail, List<BsGlTranHist> bsGlTranHistList, List<BsGlPostHist> bsGlPostHistList){
		// The transaction-history check and the posting-history check are independent; each runs
		// only when its own list is given.
		if (bsGlTranHistList != null) {
			// 汇总-交易流水和总笔数
			Long tranTotalNum = Long.valueOf(0);
			// Both sums start at zero, so with an empty entry list they match only a summary of 0
			// items and a 0 amount.
			BigDecimal tranTotalAmt = BigDecimal.ZERO;
			// 同一批次下的累计的交易条数和交易金额
			for(GlBatchTran glBatchTran : glBatchTranList){
				// Entries whose download failed add nothing to either sum.
				if ("N".equals(glBatchTran.getBatchStatus())) {
					continue;
				}
				tranTotalNum = tranTotalNum + glBatchTran.getTranTotalNum().longValue();
				tranTotalAmt = tranTotalAmt.add(glBatchTran.getTranTotalAmt());
				log.info("{}文件数据_累计统计交易流水交易条数_{} 与 总金额_{}", glBatchTran.getTargetDownName(), tranTotalNum, tranTotalAmt);
			}
			   
			// Example: two entries with 3 and 2 rows and amounts 100.00 and 50.00 give 5 and
			// 150.00, which must equal the summary's tranTotalNum and tranTotalAmt.
			if (tranTotalNum.compareTo(Long.valueOf(glBatchTranDetail.getTranTotalNum().longValue())) == 0 && tranTotalAmt.compareTo(glBatchTranDetail.getTranTotalAmt()) == 0) {
				// Every entry in the list, whatever its status, becomes P, and all are written in
				// one updateAddBatch call.
				glBatchTranList.forEach(e -> {
					e.setErrorDesc("总条数总金额核对正确-详细文件对账解析节点");
					e.setNarrative("总条数总金额核对正确-详细文件对账解析节点");
					e.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
					e.setBatchStatus("P");
				});
				glBatchTranDao.updateAddBatch(glBatchTranList);
			} else {
				log.error("文件下载失败-详细文件对账解析节点");
	    		// Every record is updated to N before the exception after the loop propagates.
	    		for(GlBatchTran glBatchTran : glBatchTranList){
	    			// REQUIRES_NEW suspends any surrounding transaction, so each N update commits
	    			// on its own and stays saved even if a surrounding transaction rolls back when
	    			// BASE0008 is thrown below.
	    			TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			    	TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
					try{
						glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
						glBatchTran.setBatchStatus("N");
						// The message carries the computed sums, so 5 rows and 150.00 put 5 and
						// 150.00 into the text for comparison with the summary.
						String errorDesc = "总条数总金额核对不正确-详细文件对账解析节点-"+"统计的交易条数:"+tranTotalNum+"统计的总金额:"+tranTotalAmt;
						glBatchTran.setErrorDesc(errorDesc);
						glBatchTran.setNarrative(errorDesc);
						glBatchTranDao.update(glBatchTran);
						
						//提交事物
						transactionManager.commit(transactionStatus);
						
					}catch(Exception exception2){
						//事物回退（已提交的事物不再回退）
						if (!transactionStatus.isCompleted()) {
							// After a commit the status is already completed, so this rollback
							// only happens when the update or the commit itself fails.
							transactionManager.rollback(transactionStatus);
						}
						// Rethrowing ends the loop, so BASE0008 is not thrown and entries after
						// the failed one keep their earlier status. Entries before it stay
						// committed as N.
						throw exception2;
					} 
	    		}
	    		//抛出异常
	    		throw Exceptions.createException("BASE0008");
			}
		}
		
		// Runs independently of the block above, only for INP_POST_HIST, whose list exe creates
		// empty.
		if (bsGlPostHistList != null) {
			
			int crTotalNum = 0;
			int drTotalNum = 0;
			BigDecimal crTotalAmt = BigDecimal.ZERO;
			BigDecimal drTotalAmt = BigDecimal.ZERO;
			
			// Unlike the transaction-history sum, entries marked N are not skipped here.
			for(GlBatchTran glBatchTran : glBatchTranList){
				crTotalNum += glBatchTran.getCrTranCount();
				drTotalNum +=glBatchTran.getDrTranCount();
				crTotalAmt = crTotalAmt.add(glBatchTran.getCrTotalAmt());
				drTotalAmt = drTotalAmt.add(glBatchTran.getDrTotalAmt());
				log.info("{}文件数据_累计统计会计流水借方交易条数_{} 与 贷方交易条数_{} 与 借方总金额_{} 与 贷方总金额_{}", glBatchTran.getTargetDownName(), drTotalNum, crTotalNum, drTotalAmt, crTotalAmt);
			}
			
			// compareTo ignores scale, so 10.0 and 10.00 count as equal in this check.
			if (drTotalNum == glBatchTranDetail.getDrNoItems() && crTotalNum == glBatchTranDetail.getCrNoItems()
					&& drTotalAmt.compareTo(glBatchTranDetail.getDrTotalAmt()) == 0 && crTotalAmt.compareTo(glBatchTranDetail.getCrTotalAmt()) == 0) {
				// As in the transaction-history check, all entries become P in one batch write.
				glBatchTranList.forEach(e -> {
					e.setErrorDesc("总条数总金额核对正确-详细文件对账解析节点");
					e.setNarrative("总条数总金额核对正确-详细文件对账解析节点");
					e.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
					e.setBatchStatus("P");
				});
				glBatchTranDao.updateAddBatch(glBatchTranList);
			} else {
				
				log.error("文件下载失败-详细文件对账解析节点");
	    		for(GlBatchTran glBatchTran : glBatchTranList){
	    			
	    			// Same per-entry REQUIRES_NEW pattern as the transaction-history failure path,
	    			// with the same commit and rollback handling.
	    			TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			    	TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
					try{
						glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
						glBatchTran.setBatchStatus("N");
						// The message lists the debit count, credit count, debit amount and credit
						// amount, in that order.
						String errorDesc = "总条数总金额核对不正确-详细文件对账解析节点-"+"统计的会计流水借方交易条数_"+drTotalNum+" 与 贷方交易条数_"+crTotalNum+" 与 借方总金额_"+drTotalAmt+" 与 贷方总金额_"+crTotalAmt;
						glBatchTran.setErrorDesc(errorDesc);
						glBatchTran.setNarrative(errorDesc);
						glBatchTranDao.update(glBatchTran);
						
						//提交事物
						transactionManager.commit(transactionStatus);
						
					}catch(Exception exception2){
						//事物回退（已提交的事物不再回退）
						if (!transactionStatus.isCompleted()) {
							transactionManager.rollback(transactionStatus);
						}
						throw exception2;
					} 
				}
				//抛出异常
				throw Exceptions.createException("BASE0008");
			}
		}
	}
}
