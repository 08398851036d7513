package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.GlSystem;

/**
 * 金融商品转让：机构当日转让收益的统计
 */
public interface IFinTradeSaleService {

    /**
     * 汇总机构会计日期的金融商品转让预处理记录，按币种登记当日转让收益
     */
    void finTradeService(String branch, GlSystem glSystem);
}
