package com.dalnovex.accounting.function.api;

/**
 * 外币损益转本币
 */
public interface IForeignCcyToBase {

    /**
     * 调整日将损益类科目的外币余额转为调整币种(本币)，并推进调整期间
     */
    void foreignCcyToBase();
}
