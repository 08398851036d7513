/*
 * Processes branches one segment at a time. getSegmentList builds at most one segment, for the
 * branch named by the data node id, and only when a tax subject exists for that branch. writeChunk
 * reads the GL system record once per chunk and calls the loan-rec service for each branch row.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlTaxSubjectDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.tax.api.FyjLoanRecService;
import com.dalnovex.accounting.util.BusiUtil;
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
 * 风险金到期处理
 */
@Service("glFyjLoanRecStep")
public class GlFyjLoanRecStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static final Logger log = LoggerFactory.getLogger(GlFyjLoanRecStep.class);
    @Resource
    private FyjLoanRecService fyjLoanRecService;
    @Resource
    private GlStor glStor;
    @Resource
    private GlTaxSubjectDao glTaxSubjectDao;


    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        //按机构分段，机构存在税务主体时才生成分段
        String branch = dataLocation.getNodeId();
        // A branch without a tax subject gets an empty segment list, so no segment is produced for
        // it.
        if (glTaxSubjectDao.checkTaxSubjectExitsFor(branch)) {
            // Both bounds are the branch id taken from the node id, and the third argument is
            // passed as 1.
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
        // A null or empty chunk returns before the system record is read.
        if (BusiUtil.isNull(glFmBranchList)) {
            return;
        }

        // Read once and shared by every branch call in this chunk, so all of them receive the same
        // system record.
        GlSystem glSystem= glStor.getGlSystem();


        //遍历机构开始记账
        for (GlFmBranch fmBranch : glFmBranchList) {
            fyjLoanRecService.fyjLoanRecServiceDeal(fmBranch.getBranch(), glSystem);
        }

    }
}
