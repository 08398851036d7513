/*
 * A single-method interface, so a lambda can implement it.
 */
package com.dalnovex.accounting.back.api;

/**
 * 日期回退的余额恢复：一张余额表的余额恢复为回退后会计日期的备份
 */
public interface BalanceUpdService {

    void balanceUpd();
}
