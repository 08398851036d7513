package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlTimeJobInfo(调度作业信息)数据处理类
 */
@Repository
public class GlTimeJobInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTimeJobInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
