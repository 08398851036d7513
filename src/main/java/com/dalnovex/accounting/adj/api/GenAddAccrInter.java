package com.dalnovex.accounting.adj.api;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 附加税计提记账
 */
public interface GenAddAccrInter {

    /**
     * 按分段前放入的附加税参数(GL_TAX_RATE_DEFINE_LIST、GL_TAX_RATE_INFO、GL_SYSTEM)，机构逐个计提附加税
     */
    void addAcctPost(StepContext stepContext, List<GlFmBranch> branches);

    /**
     * 同上，参数所列全部到期的税率定义一并计提(沉淀)
     */
    void addAcctPosts(StepContext stepContext, List<GlFmBranch> branches);
}
