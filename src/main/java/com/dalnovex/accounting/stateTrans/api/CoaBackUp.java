package com.dalnovex.accounting.stateTrans.api;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 年末/切换：多层账账户与汇总账户的备份
 */
public interface CoaBackUp {

    /**
     * 机构的多层账账户(mul_gl_acct)备份到mul_gl_acct_hist，备份日期为会计日期
     */
    void coaMulGlAcctBackUp(List<GlFmBranch> branches, StepContext stepContext);

    /**
     * 机构的多层账汇总账户(mul_gl_acct_sum)备份到mul_gl_acct_sum_hist，备份日期为会计日期
     */
    void coaSumMulGlAcctBackUp(List<GlFmBranch> branches, StepContext stepContext);
}
