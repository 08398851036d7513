package com.dalnovex.accounting.engine.flowquery;

import com.dalnovex.comet.dao.mybatis.DaoSupportImpl;

/**
 * 会计流水查询数据访问，不经代理直接访问数据库
 */
public class DaoSupportAcFlow extends DaoSupportImpl {
}
