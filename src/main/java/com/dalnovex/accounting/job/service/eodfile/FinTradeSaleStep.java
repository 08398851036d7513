/*
 * Segmented batch step that runs merchant settlement branch by branch. needShareNodeList and
 * getSegmentList ask the sale repository whether work exists, overall and for a node's branch. A
 * node gets at most one segment, whose bounds are both that branch id. writeChunk reads the
 * GlSystem once per chunk and passes it with each branch to finTradeService.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IFinTradeSaleService;
import com.dalnovex.accounting.vat.repository.GlFinSaleRepository;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Note:									商户结算任务	
 *
 */
@Service("finTradeSaleStep")
public class FinTradeSaleStep extends BaseSegmentStep<GlFmBranch,GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(FinTradeSaleStep.class);

    @Resource
    private GlFinSaleRepository glFinSaleRepository;

    @Resource
    private IFinTradeSaleService finTradeSaleService;

    @Resource
    private GlStor glStor;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String cneterId) {
        // The result comes only from the repository's check over all branches; the partition and
        // centre arguments do not affect it.
        return this.glFinSaleRepository.checkPostPreExitsForAll();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // The node id is used directly as the branch code for both the check and the segment
        // bounds.
        String branch = dataLocation.getNodeId();

        if (this.glFinSaleRepository.checkPostPreExitsFor(branch)) {
            Segment segment = new Segment(branch, branch, 1);
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glFmBranchList) {
        // A null or empty chunk returns before the system record is fetched.
        if (BusiUtil.isNull(glFmBranchList)) {
            return;
        }
    	// One GlSystem instance is shared by every branch in the chunk.
    	GlSystem glSystem = this.glStor.getGlSystem();
        for (GlFmBranch fmBranch : glFmBranchList) {
        	this.finTradeSaleService.finTradeService(fmBranch.getBranch(), glSystem);
        }
    }

}
