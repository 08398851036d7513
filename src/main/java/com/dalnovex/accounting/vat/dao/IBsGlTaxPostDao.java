package com.dalnovex.accounting.vat.dao;

import java.util.List;

/**
 * 价税分离记录数据访问
 */
public interface IBsGlTaxPostDao {

    /**
     * 以命名语句逐条删除
     */
    int deleteAddBatch(String sqlId, List<?> params);
}
