package com.dalnovex.accounting.vat.dao;

import java.util.List;

/**
 * 价税分离记录历史数据访问
 */
public interface IBsGlTaxPostHistDao {

    /**
     * 逐条插入
     */
    int insertAddBatch(List<?> pos);
}
