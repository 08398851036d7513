package com.dalnovex.accounting.vat.dao;

import java.util.List;

/**
 * 税务调整统计数据访问
 */
public interface IGlTaxAdjustStatisticsDao {

    /**
     * 命名语句查询
     */
    <T> List<T> selectList(String sqlId, Object param);

    /**
     * 命名语句更新
     */
    int update(String sqlId, Object param);
}
