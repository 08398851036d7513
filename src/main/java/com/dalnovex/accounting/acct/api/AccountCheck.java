package com.dalnovex.accounting.acct.api;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 账务核对(试算平衡)：机构每个币种的账户余额(借正贷负)合计应为零
 */
public interface AccountCheck {

    /**
     * 分段开始：核对规则与核对日期放入上下文
     */
    void beforeSegment(StepContext stepContext);

    /**
     * 核对一批机构，先删除这些机构在核对日的原核对结果
     */
    void dealAccountCheck(StepContext stepContext, List<GlFmBranch> fmBranchList);
}
