/*
 * Runs a per-branch amount check for the CST system as a segmented batch step over GlFmBranch
 * items. getSegmentList first queries BsFileCheck rows with the "selectByPostCSTEndFlagY"
 * statement and yields no segments when none come back, so writeChunk is reached only when such
 * rows exist; each chunk then passes every branch code, with the CST system code, to
 * EodPostConsolidatedAccounts.amountCheck.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostConsolidatedAccounts;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("eodPostCSTAmountCheckStep")
public class EodPostCSTAmountCheckStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    @Resource
    private EodPostConsolidatedAccounts eodPostConsolidatedAccounts;
    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostCSTEndFlagY");
        // An empty segment list leaves the framework nothing to partition, so no chunk is written
        // and amountCheck is never called on this run.
        if (BusiUtil.isNull(bsFileCheckList)) {
            return new ArrayList<>();
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        for (GlFmBranch glFmBranch : item) {
            eodPostConsolidatedAccounts.amountCheck(glFmBranch.getBranch(), FileSystemEnum.CST.getCode());
        }
    }
}
