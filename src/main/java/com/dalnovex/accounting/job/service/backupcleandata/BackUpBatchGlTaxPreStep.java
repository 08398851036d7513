/*
 * Copies each chunk of tax pre-posting records into the history table and then batch-deletes the
 * originals from the live table. Each partition's context is initialised by stepInit after the
 * base class's own partition setup. No backup date is stamped and no null check is made, so an
 * empty chunk passes empty lists to both DAO calls.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.BsGlTaxPrePostToBsGlTaxPrePostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePostHist;
import com.dalnovex.accounting.engine.dao.impl.BsGlTaxPrePostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTaxPrePostHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.job.base.StepInit;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpBatchGlTaxPreStep")
public class BackUpBatchGlTaxPreStep  extends BaseSegmentStep<BsGlTaxPrePost, BsGlTaxPrePost> {
    private static final Logger log = LoggerFactory.getLogger(BackUpBatchGlTaxPreStep.class);

    @Resource private BsGlTaxPrePostDao bsGlTaxPrePostDao;
    @Resource private BsGlTaxPrePostHistDao bsGlTaxPrePostHistDao;
    @Resource private StepInit stepInit;
       
    @Override
    public void beforePartition(PartitionContext partitionContext){
        // The base setup runs first, and then stepInit works on the same partition context.
        super.beforePartition(partitionContext);
    	stepInit.init(partitionContext);
    }
    
	public void writeChunk(StepContext batchContext, List<BsGlTaxPrePost> bsGlTaxPrePosts){
		BsGlTaxPrePostHist bsGlTaxPrePostHist = null;
		List<BsGlTaxPrePostHist> preProcessPostHists=new ArrayList<BsGlTaxPrePostHist>();
		// Each source record yields exactly one history row, in chunk order.
		for(BsGlTaxPrePost preProcessPost :bsGlTaxPrePosts){
			bsGlTaxPrePostHist = BsGlTaxPrePostToBsGlTaxPrePostHistConvert.INSTANCE.to(preProcessPost);
			preProcessPostHists.add(bsGlTaxPrePostHist);
		}
		// The insert precedes the delete, so an insert failure leaves the originals in the live
		// table.
		bsGlTaxPrePostHistDao.insertAddBatch(preProcessPostHists);
		bsGlTaxPrePostDao.deleteAddBatch("delete", bsGlTaxPrePosts);
	}
	
}
