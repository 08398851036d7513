package com.dalnovex.accounting.tax.api;

import com.dalnovex.accounting.dbmodel.GlStampTaxSource;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;

/**
 * 印花税服务
 */
public interface StampTaxService {

    /**
     * 分段前准备：系统参数与印花税税率定义挂在上下文
     */
    void beforeSegment(StepContext stepContext);

    /**
     * 按合同金额计提印花税，生成分录并置来源已记账
     */
    void writeChunk(StepContext stepContext, List<GlStampTaxSource> glStampTaxSources);

    /**
     * 汇总会计日期所在月已记账的印花税，登记月度历史
     */
    void getMonthStampTaxHist(Date runDate);
}
