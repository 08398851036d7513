package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 公共建设征收报表(核算)：按清单配置的科目取机构已入账的征收额
 */
public interface VatCmptDataAcctService {

    /**
     * 系统参数及科目清单放入上下文，清单未配置报错
     */
    void beforeSegment(StepContext stepContext);

    /**
     * 每个机构重做核算行(ACCT)
     */
    void genReport(StepContext stepContext, List<GlFmBranch> branches);
}
