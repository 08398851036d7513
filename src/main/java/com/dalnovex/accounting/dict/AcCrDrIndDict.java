/*
 * Enumerates the two debit/credit direction codes, D and C, each paired with a display description
 * and exposed as read-only strings.
 */
package com.dalnovex.accounting.dict;

/**
 * 借贷方向
 */
public enum AcCrDrIndDict {

    CRDRIND_D("D", "借"),
    CRDRIND_C("C", "贷");

    private final String crDrInd;
    private final String desc;

    AcCrDrIndDict(String crDrInd, String desc) {
        this.crDrInd = crDrInd;
        this.desc = desc;
    }

    public String getCrDrInd() {
        return crDrInd;
    }

    public String getDesc() {
        return desc;
    }
}
