/*
 * Reads and updates source system definitions keyed by system id: one method returns a system's
 * deal date, the other sets its timer status.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * GlSourceSystemDef数据处理类
 */
@Repository
public class GlSourceSystemDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSourceSystemDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 来源系统的交易处理日期，系统未定义时为null
     */
    public Date getDealDateBySystemId(String systemId) {
        GlSourceSystemDef key = new GlSourceSystemDef();
        key.setSystemId(systemId);
        GlSourceSystemDef found = selectByPrimaryKey(key);
        // A missing row gives null, and so does a row whose deal date is null; callers see the
        // same value in both cases.
        return found == null ? null : found.getDealDate();
    }

    /**
     * 置来源系统的定时状态
     */
    public int updTimerStatusBySystemId(String systemId, String timerStatus) {
        GlSourceSystemDef glSourceSystemDef = new GlSourceSystemDef();
        glSourceSystemDef.setSystemId(systemId);
        glSourceSystemDef.setTimerStatus(timerStatus);
        // The update object carries only systemId and timerStatus; what the inherited update does
        // with the unset fields is decided there, not here.
        return update(glSourceSystemDef);
    }
}
