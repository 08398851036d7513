package com.dalnovex.accounting.stateTrans.api;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 年末/切换：多层账分录汇总沿科目树、机构树归集到mul_gl_post_group_sum
 */
public interface CoaSumGroupService {

    /**
     * 机构的多层账分录汇总归集到各上级科目(本机构)
     */
    void coaBranchSumCode(StepContext stepContext, List<GlFmBranch> branches);

    /**
     * 机构的多层账分录汇总归集到各上级机构(原科目)
     */
    void coaSumBranchBaseCode(StepContext stepContext, List<GlFmBranch> branches);

    /**
     * 上级机构自下级机构归集的汇总再归集到各上级科目
     */
    void coaSumBranchCode(StepContext stepContext, List<GlFmBranch> branches);
}
