package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxAdjustStatistics;
import com.dalnovex.accounting.dbmodel.GlTaxSalesStatistics;

import java.util.List;

/**
 * 增值税月度、季度、年度处理
 */
public interface VatMonthService {

    /**
     * 机构的销项税科目余额归集到其申报机构
     */
    void vatMonthService(String branch);

    /**
     * 机构当月价税分离的销售额与税额，按币种以报表汇率类型折算本币(明细D)
     */
    List<GlTaxSalesStatistics> vatSalesStatisticsService(String branch, String rateType);

    /**
     * 当月销售额统计明细按申报机构、汇率类型汇总(汇总S)
     */
    List<GlTaxSalesStatistics> vatSalesStatisticsSumService();

    /**
     * 季度(如Q3)各申报机构、币种的金融商品转让差额，申报单号为年度-季度
     */
    List<GlTaxAdjustStatistics> vatFinAdjustService(String quarter);

    /**
     * 金融商品转让年末结束：年末剩余的可抵扣负差不结转下一年度，该年第四季度的期末可抵扣负差清零
     */
    void vatFinTransferEndService(GlSystem glSystem);
}
