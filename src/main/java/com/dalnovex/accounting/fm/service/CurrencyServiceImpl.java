/*
 * Reads one currency row by primary key through the generic DaoSupport and throws BASE0002 naming
 * the currency when the row is absent.
 */
package com.dalnovex.accounting.fm.service;

import com.dalnovex.accounting.dbmodel.GlFmCurrency;
import com.dalnovex.accounting.fm.api.CurrencyService;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.dao.DaoSupport;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 币种查询(gl_fm_currency)
 */
@Service
public class CurrencyServiceImpl implements CurrencyService {

    @Resource
    private DaoSupport daoSupport;

    @Override
    public GlFmCurrency query(String ccy) {
        GlFmCurrency key = new GlFmCurrency();
        key.setCcy(ccy);
        GlFmCurrency glFmCurrency = daoSupport.selectByPrimaryKey(key);
        if (glFmCurrency == null) {
            // The argument reads "ccy " plus the code, e.g. "ccy USD", or "ccy null" for a null
            // code.
            throw Exceptions.createException("BASE0002", "ccy " + ccy);
        }
        return glFmCurrency;
    }
}
