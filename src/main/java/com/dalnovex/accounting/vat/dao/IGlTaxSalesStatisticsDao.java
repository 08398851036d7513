package com.dalnovex.accounting.vat.dao;

import java.util.List;

/**
 * 增值税销售额统计数据访问
 */
public interface IGlTaxSalesStatisticsDao {

    /**
     * 逐条插入(按实体类对应的表)
     */
    int insertAddBatch(List<?> pos);

    /**
     * 命名语句查询
     */
    <T> List<T> selectList(String sqlId, Object param);
}
