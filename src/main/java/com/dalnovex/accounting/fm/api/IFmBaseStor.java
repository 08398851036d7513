package com.dalnovex.accounting.fm.api;

/**
 * 机构基础参数存取
 */
public interface IFmBaseStor {
}
