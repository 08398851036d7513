package com.dalnovex.accounting.dict;

/**
 * 数据字典：分段查询参数与日志上下文的键名，toString()即键名本身
 */
public enum DataDict {

    /**
     * 上一运行日
     */
    lastRunDate,
    /**
     * 当前运行日
     */
    runDate,
    /**
     * 运行日前一日
     */
    yesterday,
    /**
     * 下一运行日
     */
    nextRunDate,
    /**
     * 下一运行日前一日
     */
    yesterNextDate
}
