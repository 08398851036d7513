/*
 * Repository that reads the source rate rows for one rate date. It is exposed through the
 * IGlIrlT24SourceDao interface as well as the shared base operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlIrlT24Source;
import com.dalnovex.accounting.engine.dao.IGlIrlT24SourceDao;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlIrlT24Source数据处理类
 */
@Repository
public class GlIrlT24SourceDao extends BaseDaoSupportAc implements IGlIrlT24SourceDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIrlT24Source";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * Fulfils the interface method, so callers holding IGlIrlT24SourceDao reach this lookup.
     */
    @Override
    public List<GlIrlT24Source> selectGlIrlT24SourceList(Date rateDate) {
        // The example has only rateDate set, so every source row for that date is selected,
        // whatever the currency.
        GlIrlT24Source example = new GlIrlT24Source();
        example.setRateDate(rateDate);
        return selectList(example);
    }
}
