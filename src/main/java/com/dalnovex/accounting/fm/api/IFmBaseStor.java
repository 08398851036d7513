package com.dalnovex.accounting.fm.api;

/**
 * 机构基础参数存取(机构拆并步骤注入，未调用其成员)
 */
public interface IFmBaseStor {
}
