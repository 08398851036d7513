package com.dalnovex.accounting.api;

/**
 * 准备金计算
 */
public interface IResverCalc {

    /**
     * 按准备金定义计算各机构会计日期的缴存基数与应缴准备金
     */
    void exe();
}
