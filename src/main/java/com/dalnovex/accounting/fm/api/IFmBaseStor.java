package com.dalnovex.accounting.fm.api;

/**
 * 基础参数存取；步骤注入而未调用，无成员
 */
public interface IFmBaseStor {
}
