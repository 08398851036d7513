/*
 * Partitioned batch step that processes the files found under ERROR/ directories.
 * getNodeListCompant lists those files for each selected check row, registers them as detail
 * records with status N and returns one "systemId_fileName" node per file. For each node,
 * preBatchStepCompant downloads the file and puts its detail record into the step context under
 * "batchFileCheckDetail". afterBatchStepCompant then turns the partition's Boolean outcome into
 * the record's final status and persists it. The database writes run in their own REQUIRES_NEW
 * transactions.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.AbstractRowNumStep;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 错误流水文件分区处理步骤
 */
public class BatchInpErrorTranDeleteCompant <T, O> extends AbstractRowNumStep<T, O> {

	private static final Logger log = LoggerFactory.getLogger(BatchInpErrorTranDeleteCompant.class);
	/**
	 * Upper bound on stored error text: longer stack trace text is cut to its first 4000
	 * characters before the record is saved.
	 */
	private static final int ERROR_DESC_SIZE = 4000;

	@Resource
	private GlStor glStor;
	@Resource(name = "fileSystemService")
	private FileSystemServiceImpl fileSystemServiceImpl;
	@Resource
	private BsFileCheckDao bsFileCheckDao;
	@Resource
	private BsFileCheckDetailDao bsFileCheckDetailDao;
	@Resource
	private PlatformTransactionManager transactionManager;



	/**
	 * The node id must be "systemId_fileName". It is split at the first "_" only, so
	 * a file name may contain "_".
	 */
	public void preBatchStepCompant(StepContext batchContext) {
		// segment传入的是"系统ID_文件名称"
		String node = batchContext.getDataLocation().getNodeId();
		// Example: node "CORE_/data/ERROR/a_1.txt" gives systemId "CORE" and remote name
		// "/data/ERROR/a_1.txt", and the remote name is also the key used to find the detail
		// record.
		String[] parts = node.split("_", 2);
		node = parts[1];
		String systemId = parts[0];
		BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
		bsFileCheckDetail.setFileName(node);
		bsFileCheckDetail.setStatus("N");
		// 加载详细文件信息
		BsFileCheckDetail fileCheckDetailPo = (BsFileCheckDetail) bsFileCheckDetailDao.selectOne("selectByFileName", bsFileCheckDetail);
		// The download directory is the stored local path cut after its last "/". This matches the
		// local path getNodeListCompant built from the remote name's last segment.
		String localDownPath = fileCheckDetailPo.getLocalFileName()
				.substring(0, fileCheckDetailPo.getLocalFileName().lastIndexOf("/") + 1);
		// 文件下载本地
		try {
			// detailCheckPo 启动日期。
			fileCheckDetailPo.setStartDate(new Date());
			fileSystemServiceImpl.isDownloadFile(node, localDownPath, systemId);
			fileCheckDetailPo.setLocalFileName(fileCheckDetailPo.getLocalFileName());
			fileCheckDetailPo.setStatus("Y");
			batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
		} catch (Exception e) {
			// 下载失败
			fileCheckDetailPo.setStatus("N");
			// On failure the record still goes into the context, so afterBatchStepCompant finds it
			// and saves the truncated stack trace.
			fileCheckDetailPo.setErrorDesc(Arrays.toString(e.getStackTrace()));
			// 防止存在比较大的异常，导致数据库插入异常
			if (fileCheckDetailPo.getErrorDesc().length() > ERROR_DESC_SIZE) {
				fileCheckDetailPo.setErrorDesc(fileCheckDetailPo.getErrorDesc().substring(0, ERROR_DESC_SIZE));
			}
			batchContext.setParam("batchFileCheckDetail", fileCheckDetailPo);
			return;
		}

	}

	public void afterBatchStepCompant(StepContext batchContext) {
		Boolean status = (Boolean) batchContext.getParam("status");
		Date runDate = glStor.getGlSystem().getRunDate();
		BsFileCheckDetail fileCheckPo = (BsFileCheckDetail) batchContext.getParam("batchFileCheckDetail");
		if (BusiUtil.isNotNull(fileCheckPo)) {
			fileCheckPo.setEndDate(new Date());
			// 全部文件处理完成，状态在AbstractPartition方法返回。
			// A page read that failed with F keeps F.
			if (BusiUtil.isNotNull(status) && !"F".equals(fileCheckPo.getStatus())) {
				if (status) {
					fileCheckPo.setStatus("I");
				}else {
					fileCheckPo.setStatus("E");
				}
			}
			// 添加开启事务保证一致
			// 事务定义
			DefaultTransactionDefinition def = new DefaultTransactionDefinition();
			// 传播行为定义
			def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			// REQUIRES_NEW runs these updates in a fresh transaction, separate from any
			// surrounding one. The finally block rolls back whenever commit was not reached, for
			// example when an update throws.
			TransactionStatus ts = transactionManager.getTransaction(def);
			try {
				bsFileCheckDetailDao.update("updateByLocalFileNameAndSeqNo", fileCheckPo);
				// 状态不是I时同步更新文件核对结束标志
				if (!fileCheckPo.getStatus().equals("I")) {
					// The check rows are matched by the record's seqNo and the system's current
					// run date, and they take the record's final status as their end flag.
					BsFileCheck bsFileCheck = new BsFileCheck();
					bsFileCheck.setSeqNo(fileCheckPo.getSeqNo());
					bsFileCheck.setEndFlag(fileCheckPo.getStatus());
					bsFileCheck.setTranDate(runDate);
					bsFileCheckDao.update("updateBySystemAndFileType", bsFileCheck);
				}
				transactionManager.commit(ts);
			} finally {
				if (!ts.isCompleted()) {
					transactionManager.rollback(ts);
				}
			}
		}

	}

	/**
	 * Adds no conditions to the segment map.
	 */
	@Override
	public void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

	}

	/**
	 * Collects nodes for check rows selected by the selectErrorFileCheck query, using a probe with
	 * fileType, systemId, the run date and end flag I. A listing failure for any row aborts the
	 * whole call with BASE0003 before any detail record is written.
	 */
	public List<String> getNodeListCompant(String fileType, String systemId) {
		// 分区节点
		List<String> listfiles = new ArrayList<String>();
		GlSystem glSystem = glStor.getGlSystem();
		// 待插入的文件明细
		List<BsFileCheckDetail> fileCheckDetailList = new ArrayList<BsFileCheckDetail>();
		// 需删除的重复文件明细
		List<BsFileCheckDetail> fileCheckDetailDeleteList= new ArrayList<BsFileCheckDetail>();
		BsFileCheck bsFileCheck = new BsFileCheck();
		bsFileCheck.setFileType(fileType);
		bsFileCheck.setTranDate(glSystem.getRunDate());
		// 查询文件类型以及日期
		bsFileCheck.setEndFlag("I");
		bsFileCheck.setSystemId(systemId);
		List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectErrorFileCheck", bsFileCheck);
		// 根据查询结果获取下载的文件名（传入路径）
		if (!bsFileCheckPos.isEmpty()) {
			for (BsFileCheck fileCheckPo : bsFileCheckPos) {
				String downLoadThePath = fileCheckPo.getFileName() + "ERROR/";
				String localDownLoadThePath = fileCheckPo.getLocalFileName() + "ERROR/";
				List<String> files=null;
				// 获取文件路径
				try {
					files = fileSystemServiceImpl.listFiles(downLoadThePath, "INP_TRAN_HIST", fileCheckPo.getSystemId());
				} catch (Exception e) {
					throw Exceptions.createException("BASE0003", new Object[]{fileCheckPo.getSystemId()});
				}
				if (!files.isEmpty()) {
					for (String fileName : files) {
						BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
						bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
						bsFileCheckDetail.setFileName(fileName);
						bsFileCheckDetail
								.setLocalFileName(localDownLoadThePath + fileName.substring(fileName.lastIndexOf('/') + 1));
						bsFileCheckDetail.setSeqNo(fileCheckPo.getSeqNo());
						// 可能存在重复的异常文件名称，这时候只有状态不是N和I的时候，才会重新处理
						BsFileCheckDetail thebatchFileCheckDetail = (BsFileCheckDetail) bsFileCheckDetailDao.selectOne("selectByFileName",bsFileCheckDetail);
						if (BusiUtil.isNotNull(thebatchFileCheckDetail)) {
							if(BusiUtil.isNotEquals(thebatchFileCheckDetail.getStatus(),"N") && BusiUtil.isNotEquals(thebatchFileCheckDetail.getStatus(),"I")) {
								//成功或失败的文件需要重新处理
								fileCheckDetailDeleteList.add(bsFileCheckDetail);
								bsFileCheckDetail.setStatus("N");
								listfiles.add(fileCheckPo.getSystemId() + "_" + fileName);
								fileCheckDetailList.add(bsFileCheckDetail);
							}
						}else {
							bsFileCheckDetail.setStatus("N");
							listfiles.add(fileCheckPo.getSystemId() + "_" + fileName);
							fileCheckDetailList.add(bsFileCheckDetail);
						}
					}
				}
			}
		}
		// 添加开启事务保证一致
		// 事务定义
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		// 传播行为定义
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		TransactionStatus ts = transactionManager.getTransaction(def);
		try {
			// Deletes run before inserts inside the same transaction, so a requeued file's old
			// record is replaced rather than duplicated.
			bsFileCheckDetailDao.deleteAddBatch("deleteByFileName", fileCheckDetailDeleteList);
			bsFileCheckDetailDao.insertAddBatch(fileCheckDetailList);
			transactionManager.commit(ts);
		} finally {
			if (!ts.isCompleted()) {
				transactionManager.rollback(ts);
			}
		}
		return listfiles;
	}
}
