/*
 * Moves each chunk of tax posting records into the history table and then batch-deletes the
 * originals. Each history row is stamped with the run date taken from the system record in the
 * step context rather than from a shared store. stepInit fills that context per partition after
 * the base partition setup, so writeChunk relies on beforePartition having run. A null chunk would
 * fail at the stream call, and an empty one passes empty lists to both DAO calls.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.BsGlTaxPostToBsGlTaxPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlTaxPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPostHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.job.base.StepInit;
import com.dalnovex.accounting.vat.dao.IBsGlTaxPostDao;
import com.dalnovex.accounting.vat.dao.IBsGlTaxPostHistDao;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpBsGlTaxPostStep")
public class BackUpBsGlTaxPostStep  extends BaseSegmentStep<BsGlTaxPost, BsGlTaxPost> {
    private static final Logger log = LoggerFactory.getLogger(BackUpBsGlTaxPostStep.class);

    @Resource
    private IBsGlTaxPostDao iBsGlTaxPostDao;
    @Resource
    private IBsGlTaxPostHistDao iBsGlTaxPostHistDao;
    @Resource
    private StepInit stepInit;
       
    @Override
    public void beforePartition(PartitionContext partitionContext){
        super.beforePartition(partitionContext);
    	// This must run before any writeChunk of the partition, because the run date is read from
    	// the context it fills.
    	stepInit.init(partitionContext);
    }

    public void writeChunk(StepContext batchContext, List<BsGlTaxPost> bsGlTaxPosts){
		// The backup date is the run date of the system record that stepInit puts in the context.
		Date runDate = ((GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode())).getRunDate();
    	List<BsGlTaxPostHist> bsGlTaxPostHists = new ArrayList<BsGlTaxPostHist>();
    	// The freshly constructed BsGlTaxPostHist is replaced at once by the converter's result.
    	// Only the converted object gets the date and is added to the list.
    	bsGlTaxPosts.stream().forEach(taxPost -> {
    		BsGlTaxPostHist bsGlTaxPostHist = new BsGlTaxPostHist();
    		bsGlTaxPostHist = BsGlTaxPostToBsGlTaxPostHistConvert.INSTANCE.to(taxPost);
    		bsGlTaxPostHist.setBackupDate(runDate);
    		bsGlTaxPostHists.add(bsGlTaxPostHist);
    	});
		// History rows are inserted first, so a failure here happens before any live row is
		// deleted.
		iBsGlTaxPostHistDao.insertAddBatch(bsGlTaxPostHists);
		
		// The delete uses the "delete" statement with the original records of the chunk as its
		// batch parameters.
		iBsGlTaxPostDao.deleteAddBatch("delete",bsGlTaxPosts);
	}
}
