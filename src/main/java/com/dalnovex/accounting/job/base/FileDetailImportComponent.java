/*
 * Abstract base for a partitioned file-import step. getNodeIdList turns every status-P batch-tran
 * row for the batch number into one node, keyed by its local file name. Per node, beforeSegment
 * checks the earlier STATUS, deletes any old local copy, downloads the file again, and puts the
 * row and a new STATUS ("S" or "F") into the context. Subclasses supply getPageList and
 * writeChunk. afterSegment reads the "glBatchTran" and STATUS values that beforeSegment set and
 * writes them back in a separate transaction.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * <p>
 * Description: 日终处理新作业通用类
 * <p>
 */
@Component
public abstract class FileDetailImportComponent<T, O> extends AbstractFileRowNumStep<T, O> {

	private static final Logger log = LoggerFactory.getLogger(FileDetailImportComponent.class);

	/**
	 * Upper bound on the stack-trace text kept in errorDesc.
	 */
	private static final int MAX_INDEX = 2500;

	@Resource
	private GlBatchTranDao glBatchTranDao;

	@Resource(name = "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;

	@Resource
	private PlatformTransactionManager transactionManager;

	@Resource
	private SftpProperties config;

	/**
	 * 数据读取前执行
	 *
	 * @param batchContext
	 */
	@Override
	public void beforeSegment(StepContext batchContext) {
		String batchNo = (String) batchContext.getParam("batchNo");
		String systemId = (String) batchContext.getParam("systemId");
		String node = batchContext.getDataLocation().getNodeId();

		Object object = batchContext.getParam("STATUS");
		// A missing STATUS lets processing continue. Only a present value other than "P" aborts
		// the segment.
		if (BusiUtil.isNotNull(object)) {
			if (BusiUtil.isNotEquals(object.toString(), "P")) {//未通过总条数总金额比对
				log.error("未通过总条数总金额比对，不再向下执行");
				throw Exceptions.createException("BASE0004");
			}
		}
		GlBatchTran glBatchTran = new GlBatchTran();
		glBatchTran.setSystemId(systemId);
		glBatchTran.setBatchNo(batchNo);
		// The node id is used as the local file name in the lookup, because getNodeIdList builds
		// node ids from localFileName.
		glBatchTran.setLocalFileName(node);
		log.info("查询联机交易登记簿条件内容：systemId_{},batchNo_{}", systemId,batchNo);
		glBatchTran = glBatchTranDao.selectOne(glBatchTran);
		if (BusiUtil.isNull(glBatchTran)) {
			log.info("登记总账批量文件处理主表gl_batch_tran没有数据_batchNo：{}", batchNo);
			throw Exceptions.createException("BASE0005");
		}

		// The full local path is directory plus file name, joined without a separator.
		boolean exists = FileUtil.exists(glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName());
		//如果已经存在则删除
		if (exists){
			try {
				FileUtil.deleteFile(new File(glBatchTran.getLocalFilePath() + glBatchTran.getLocalFileName()));
			} catch (Exception e) {
				// A failed delete aborts the segment and passes the exception text as the message
				// argument.
				throw Exceptions.createException("BASE0006", new Object[]{e.toString()});
			}
		}
		try{
				glBatchTran.setBeginTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
				log.error("日间流水获取下载_node_{},glBatchTran.getLocalFilePath()_{},_systemId_{}",
                        node, glBatchTran.getLocalFilePath(), systemId);
			// The remote source is the target download path plus the node id. The file lands in
			// the row's local directory.
			fileSystemServiceImpl.isDownloadFile(glBatchTran.getTargetDownPath() + node, glBatchTran.getLocalFilePath(), systemId);
			// 重新下载成功后更新当前数据的批量状态为'Z'
			glBatchTran.setBatchStatus("Z");
			glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			glBatchTran.setErrorDesc("重新下载成功-日间流水处理节点");
			glBatchTran.setNarrative("重新下载成功-日间流水处理节点；远程路径：" + node + " 本地路径：" + glBatchTran.getLocalFilePath());
			glBatchTranDao.update("update",glBatchTran);
			batchContext.setParam("glBatchTran", glBatchTran);
				//重新下载成功后
				batchContext.setParam("STATUS", "S");
		}catch (Exception e){
			glBatchTran.setBatchStatus("F");
			// 记录堆栈信息，超长时截断
			String errorDesc = Arrays.toString(e.getStackTrace());
			// For example, a 4000-character trace is cut to its first 2500 characters.
			if(errorDesc.length() > MAX_INDEX){
				glBatchTran.setErrorDesc(errorDesc.substring(0, MAX_INDEX));
			}else {
				glBatchTran.setErrorDesc(errorDesc);
			}
			batchContext.setParam("glBatchTran", glBatchTran);
			//文件获取下载失败
			batchContext.setParam("STATUS", "F");
		}
	}

	/**
	 * Empty hook: it adds no segment conditions to the map.
	 */
	protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

	}

	/**
	 * 获取所有KEY的集合
	 * 需要子类实现
	 *
	 * @param batchContext    批量上下文
	 * @param localFileLength 本地文件数据
	 * @return
	 */
	public abstract List getPageList(StepContext batchContext, int localFileLength);

	/**
	 * 数据写入
	 *
	 * @param batchContext 批量上下文
	 * @param items        chunk的数据
	 */
	public abstract void writeChunk(StepContext batchContext, List<O> items);

	@Override
	public List<String> getNodeIdList(PartitionContext batchContext, String centerId) {
		String batchNo = (String) batchContext.getParam("batchNo");
		GlBatchTran glBatchTran = new GlBatchTran();
		List<String> listfiles = new ArrayList<>();
		glBatchTran.setBatchStatus("P");
		glBatchTran.setBatchNo(batchNo);

		List<GlBatchTran> glBatchTranList = glBatchTranDao.selectList("selectList",glBatchTran);
		for(GlBatchTran glBatchTranTemp:glBatchTranList){
			listfiles.add(glBatchTranTemp.getLocalFileName());
		}
		return listfiles;
	}

	/**
	 * 文件处理后更改状态
	 *
	 * @param batchContext
	 */
	@Override
	public void afterSegment(StepContext batchContext) {
		GlBatchTran glBatchTran = (GlBatchTran) batchContext.getParam("glBatchTran");

		Object object = batchContext.getParam("STATUS");
		// REQUIRES_NEW commits the status update on its own, so it persists even if a surrounding
		// transaction rolls back.
		TransactionDefinition definition = new DefaultTransactionDefinition(
				TransactionDefinition.PROPAGATION_REQUIRES_NEW);// 传播行为
		TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
		try {
			// With no STATUS, the row keeps the status it already has.
			if (object != null){
				glBatchTran.setBatchStatus(object.toString());
			}
			glBatchTranDao.update(glBatchTran);
		} catch (RuntimeException | Error e) {
			transactionManager.rollback(transactionStatus);
			throw e;
		}
		transactionManager.commit(transactionStatus);
	}
}
