package com.dalnovex.accounting.fm.api;

import com.dalnovex.accounting.dbmodel.GlFmCurrency;

/**
 * 币种查询
 */
public interface CurrencyService {

    /**
     * 币种参数，币种不存在时抛出BASE0002
     */
    GlFmCurrency query(String ccy);
}
