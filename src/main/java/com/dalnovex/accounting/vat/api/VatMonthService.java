package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.GlSystem;

/**
 * 增值税月度、年度处理
 */
public interface VatMonthService {

    /**
     * 金融商品转让年末结束：年末剩余的可抵扣负差不结转下一年度，该年第四季度的期末可抵扣负差清零
     */
    void vatFinTransferEndService(GlSystem glSystem);
}
