/*
 * Contract for maintaining per-ledger product balances: a full clean plus generic select, delete
 * and batch insert.
 */
package com.dalnovex.accounting.engine.dao;

import java.util.List;

/**
 * 按分户账汇总的产品余额(gl_prod_mult_group_bal)数据处理
 */
public interface IGlProdMultGroupBalDao {

    /**
     * 清空全表
     */
    void clean();

    <T> List<T> selectList(String sqlId, Object param);

    int delete(String sqlId, Object param);

    /**
     * Returns the number of rows inserted.
     */
    int insertAddBatch(List<?> pos);
}
