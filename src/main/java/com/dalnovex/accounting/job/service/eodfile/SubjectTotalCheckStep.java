/*
 * Checks subject balances branch by branch. The base class builds one segment per branch range,
 * and getSegmentList adds one extra segment for the BOSSTP branch whenever any segment exists.
 * writeChunk then runs the total check for each GlFmBranch in the chunk, using the GlSystem stored
 * in the step parameters.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.api.SubjectTotalCheckService;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目余额校验
 *
 */
@Service("subjectTotalCheckStep")
public class SubjectTotalCheckStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    /**
     * Branch code used for both the start and the end of the extra segment.
     */
    private static final String BRANCH_BOSSTP = "BOSSTP";

    @Resource
    private SubjectTotalCheckService subjectTotalCheckService;

    /**
     * 按机构分片
     *
     * @param partitionContext 分区上下文
     * @param dataLocation     数据位置指示对象
     * @return list
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // 分片非空时追加BOSSTP机构分片
        List<Segment> segments = super.getSegmentList(partitionContext, dataLocation);
        // The extra segment is added only when the base list is non-empty, so a run with no
        // branches stays empty.
        if (BusiUtil.isNotNull(segments)) {
            segments.add(new Segment(BRANCH_BOSSTP, BRANCH_BOSSTP, Integer.valueOf(1)));
        }

        return segments;
    }

    /**
     * 按机构校验科目余额
     *
     * @param batchContext    一段处理上下文
     * @param glFmBranches    数据
     */
    public void writeChunk(StepContext batchContext, List<GlFmBranch> glFmBranches) {
        // An empty chunk returns before the GlSystem is read.
        if (BusiUtil.isNull(glFmBranches)) {
            return;
        }
        // The GlSystem is read from the step parameters under the SYSTEM key and cast; it is not
        // fetched again here.
        GlSystem glSystem = (GlSystem)batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        for (GlFmBranch item : glFmBranches) {
            // Calls the check once per branch, all with the same GlSystem.
            subjectTotalCheckService.subjectTotalCheck(item.getBranch(), glSystem);
        }
    }

}
