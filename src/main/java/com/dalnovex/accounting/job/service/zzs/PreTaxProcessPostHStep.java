/*
 * Runs the pre-tax step over GlPost rows, optionally limited to one system id. With a systemId
 * parameter, segments are produced only when bsFileCheckDao.allStatusIsI holds for that system;
 * otherwise the partition is empty. Each chunk is turned into one VatDbEntity by preVatServiceH
 * and committed through preDbCommitH.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 税前处理
 */
@Service("preTaxProcessPostHStep")
public class PreTaxProcessPostHStep extends BaseSegmentStep<GlPost, GlPost> {

    @Resource
    private IVatService iVatService;
    @Resource
    private BsFileCheckDao bsFileCheckDao;


	@Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
		String systemId=(String)partitionContext.getParam("systemId");
		// systemId joins the conditions only when present, before the base conditions are added.
		if(BusiUtil.isNotNull(systemId)){
			map.put("systemId", systemId);
		}
		super.getSegmentCondMap(partitionContext, map);
    }

	@Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
		String systemId=(String)partitionContext.getParam("systemId");
		// Without a system id, segmenting runs with no file-check gate.
		if(BusiUtil.isNull(systemId)){
			return super.getSegmentList(partitionContext, dataLocation);
		}else{
			if(bsFileCheckDao.allStatusIsI(systemId)){//对应传过来的系统编号状态全部都为I
				return super.getSegmentList(partitionContext, dataLocation);
			}else {
				// Returning no segments skips the step for this partition.
				return new ArrayList<>();
			}
		}
	}

    @Override
    public void writeChunk(StepContext batchContext, List<GlPost> glPostList) {
		// The whole chunk goes through one service call and one commit.
		VatDbEntity vatDbEntity=iVatService.preVatServiceH(glPostList);
        iVatService.preDbCommitH(vatDbEntity);
    }

}
