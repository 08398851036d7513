/*
 * Marks each BsGlPost in a chunk with status "P" and a fresh timestamp, then updates it one row at
 * a time through the updBatchPostStatus statement.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("updBatchGlPostStatusStep")
public class UpdBatchGlPostStatusStep extends BaseSegmentStep<BsGlPost,BsGlPost> {

	private static final Logger log = LoggerFactory.getLogger(UpdBatchGlPostStatusStep.class);
	
	@Resource
	private BsGlPostDao bsGlPostDao;
	
	@Override
	public void writeChunk(StepContext batchContext, List<BsGlPost> bsGlPostList) {
		for (BsGlPost bsGlPost : bsGlPostList) {
			bsGlPost.setStatus("P");
			// The timestamp is taken per row with a microsecond pattern, so rows in one chunk can
			// carry different values.
			bsGlPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
			bsGlPostDao.update("updBatchPostStatus", bsGlPost);
		}
		
	}

}
