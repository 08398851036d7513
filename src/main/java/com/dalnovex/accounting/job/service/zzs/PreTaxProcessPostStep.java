/*
 * Runs the pre-tax step over BsGlPost rows, optionally limited to one system id. beforeSegment
 * puts the run date and a new GlTaxCacheEntry into the step context. writeChunk passes each chunk
 * and that cache to PreTaxProcessPost.execute, gives the produced pre-post entities sequence
 * numbers for the run date, and commits the result. Segments are produced only when no systemId is
 * given, or when bsFileCheckDao.allStatusIsI holds for it.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.api.PreTaxProcessPost;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 税前处理
 */
@Service("preTaxProcessPostStep")
public class PreTaxProcessPostStep extends BaseSegmentStep<BsGlPost, BsGlPost> {

	private static final Logger log = LoggerFactory.getLogger(PreTaxProcessPostStep.class);

	private static Logger logger = LoggerFactory.getLogger(PreTaxProcessPostStep.class);

	/**总账帐增值税缓存变量定义 begin*/
	public static final String GL_TAX_CACHE_ENTRY = "glTaxCacheEntry";
	/**总账帐增值税缓存变量定义 end*/

	@Resource
    private PreTaxProcessPost preTaxProcessPost;

    @Resource
    private IVatService iVatService;

	@Resource
	private BsFileCheckDao bsFileCheckDao;

	@Resource
	private GlSystemDao glSystemDao;
	/**
	 * The run date and the cache stored here are what writeChunk reads back, so the same cache
	 * object is shared by every chunk written with this step context.
	 */
	@Override
	public void beforeSegment(StepContext stepContext) {
		super.beforeSegment(stepContext);
		// The run date is read from GlSystemDao and later keys the sequence numbers.
		Date runDate=glSystemDao.getDate().getRunDate();
		stepContext.setParam("runDate", runDate);
		//**初始化总账帐增值税缓存变量
		stepContext.setParam(GL_TAX_CACHE_ENTRY,new GlTaxCacheEntry(true));
	}

	@Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
		String systemId=(String)partitionContext.getParam("systemId");
		// systemId is added only when present, ahead of the base conditions.
		if(BusiUtil.isNotNull(systemId)){
			map.put("systemId", systemId);
		}
		super.getSegmentCondMap(partitionContext, map);
    }

	@Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		String systemId=(String)partitionContext.getParam("systemId");
		if(BusiUtil.isNull(systemId)){
			return super.getSegmentList(partitionContext, dataLocation);
		}else{
			if(bsFileCheckDao.allStatusIsI(systemId)){//对应传过来的系统编号状态全部都为I
				return super.getSegmentList(partitionContext, dataLocation);
			}else {
				// When the file-check condition fails, the partition gets no segments and nothing
				// is written.
				return new ArrayList<>();
			}
		}
	}

    @Override
    public void writeChunk(StepContext batchContext, List<BsGlPost> bsGlPostList){

		GlTaxCacheEntry glTaxCacheEntry=(GlTaxCacheEntry)batchContext.getParam(GL_TAX_CACHE_ENTRY);
    	Date runDate=(Date) batchContext.getParam("runDate");
		// execute uses and can fill the shared cache while building the VatDbEntity for this
		// chunk.
		VatDbEntity vatDbEntity= preTaxProcessPost.execute(bsGlPostList,glTaxCacheEntry);
		//序列处理
		if (BusiUtil.isNotNull(vatDbEntity.getBsGlTaxPrePostEntityList())){
			List<BsGlTaxPrePostEntity> bsGlTaxPrePostEntityList=vatDbEntity.getBsGlTaxPrePostEntityList();
			// Sequence numbers are fetched in one call sized to the entity list and handed out in
			// list order: with three entities, entity 0 gets the first number, entity 1 the second
			// and entity 2 the third.
			List<Long> seqs = GlSequences.getGlPostSeqList(bsGlTaxPrePostEntityList.size(), runDate);
			for(int i=0;i<bsGlTaxPrePostEntityList.size();i++){
				bsGlTaxPrePostEntityList.get(i).setIndexId(seqs.get(i).longValue());
			}
		}
        // The commit runs even when no pre-post entities were produced.
        iVatService.preDbCommit(vatDbEntity);
    }

}
