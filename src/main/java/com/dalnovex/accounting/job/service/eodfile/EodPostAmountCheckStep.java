/*
 * Runs a per-branch amount check for the CRK file system, but only when the
 * "selectByPostCRKEndFlagY" query returns at least one file-check row. getSegmentList returns an
 * empty segment list when no rows come back, and otherwise defers to the base class's segmenting.
 * writeChunk then calls amountCheck once per GlFmBranch with the branch code and the CRK code.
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

/**
 * @description: 主子帐核对信息入库
 **/
@Service("eodPostAmountCheckStep")
public class EodPostAmountCheckStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    @Resource
    private EodPostConsolidatedAccounts eodPostConsolidatedAccounts;
    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // The query takes no parameter; only whether the list is empty matters, and its contents
        // are not used.
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostCRKEndFlagY");
        if (BusiUtil.isNull(bsFileCheckList)) {
            // A null or empty result gives a fresh empty list, so there are no segments to
            // process.
            return new ArrayList<>();
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        // Each branch is checked separately, in chunk order; an exception from one stops the
        // remaining branches of the chunk.
        for (GlFmBranch glFmBranch : item) {
            eodPostConsolidatedAccounts.amountCheck(glFmBranch.getBranch(), FileSystemEnum.CRK.getCode());
        }
    }
}
