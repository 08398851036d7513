package com.dalnovex.accounting.api;

/**
 * 准备金账务处理
 */
public interface IResverAccounting {

    /**
     * 会计日期待入账的准备金计算结果，按应缴与已缴准备金之差调整准备金科目
     */
    void execute();
}
