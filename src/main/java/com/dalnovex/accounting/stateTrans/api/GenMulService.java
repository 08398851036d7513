package com.dalnovex.accounting.stateTrans.api;

import com.dalnovex.accounting.dbmodel.MulGlPostGroupHist;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 年末/切换：多层账分录汇总历史转分币种
 */
public interface GenMulService {

    /**
     * 多层账分录汇总历史转为下一会计日期的多层账分录汇总
     */
    void genMulGroupConvert(StepContext stepContext, List<MulGlPostGroupHist> groupHists);
}
