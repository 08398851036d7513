/*
 * Holds a single posting status code, O, with its description; GenPostComponent writes the same
 * literal "O" directly on new and reversal postings.
 */
package com.dalnovex.accounting.dict;

/**
 * 会计分录状态
 */
public enum AcPostStatusDict {

    /**
     * 待处理(尚未分组入总账)
     */
    STATUS_O("O", "待处理");

    private final String status;
    private final String desc;

    AcPostStatusDict(String status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
