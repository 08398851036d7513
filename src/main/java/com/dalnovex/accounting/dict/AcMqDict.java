/*
 * Holds three fixed cache key strings, one per intraday message stream, each with a description;
 * getKey returns the string under which received records are tracked for deduplication.
 */
package com.dalnovex.accounting.dict;

/**
 * MQ接收去重的缓存键：已入账流水的键存入该键下的集合
 */
public enum AcMqDict {

    /**
     * 日间入账流水(交易流水、会计分录)
     */
    MQ_AC("GL:MQ:AC", "日间入账流水"),

    /**
     * 日间核心系统流水
     */
    MQ_RB("GL:MQ:RB", "日间核心系统流水"),

    /**
     * 日间重估流水
     */
    MQ_REVAL("GL:MQ:REVAL", "日间重估流水");

    private final String key;
    private final String desc;

    AcMqDict(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }
}
