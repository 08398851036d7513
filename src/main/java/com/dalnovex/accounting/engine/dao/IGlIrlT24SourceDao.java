package com.dalnovex.accounting.engine.dao;

import com.dalnovex.accounting.dbmodel.GlIrlT24Source;

import java.util.Date;
import java.util.List;

/**
 * T24汇率来源数据处理
 */
public interface IGlIrlT24SourceDao {

    /**
     * 某日的T24汇率
     */
    List<GlIrlT24Source> selectGlIrlT24SourceList(Date rateDate);
}
