/*
 * Holds two fixed cache key strings for deduplicating received postings, one for intraday postings
 * and one for other systems, each with a description.
 */
package com.dalnovex.accounting.dict;

/**
 * 会计分录MQ接收去重的缓存键：已入账分录的键存入该键下的集合
 */
public enum AcPostMqDict {

    /**
     * 日间入账会计分录
     */
    MQ_AC("GL:MQ:POST:AC", "日间入账会计分录"),

    /**
     * 其他系统会计分录
     */
    MQ_OT("GL:MQ:POST:OT", "其他系统会计分录");

    private final String key;
    private final String desc;

    AcPostMqDict(String key, String desc) {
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
