/*
 * Static factory that looks up a source system definition by system id and wraps it in a
 * SystemCommentMappingService whose name is that id. It returns null when no definition exists.
 * Each call runs a fresh query through a DAO fetched from the Spring context.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.engine.api.SystemCommentMappingService;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.comet.commons.utils.SpringContextUtil;

/**
 * 来源系统映射接入的工厂：按来源系统定义(gl_source_system_def)取得系统的映射接入
 */
public final class SystemDefMappingFactory {

    /**
     * Only the static method is meant to be used, so instances cannot be created.
     */
    private SystemDefMappingFactory() {
    }

    /**
     * @param systemId 来源系统
     * @return 系统的映射接入，未定义的系统返回null
     */
    public static SystemCommentMappingService getFlowByGlSystemDef(String systemId) {
        GlSourceSystemDef key = new GlSourceSystemDef();
        key.setSystemId(systemId);
        // The DAO is taken from the Spring context because this final class is not a bean and has
        // no injected fields.
        GlSourceSystemDef glSourceSystemDef = SpringContextUtil.getBean(GlSourceSystemDefDao.class).selectByPrimaryKey(key);
        if (glSourceSystemDef == null) {
            return null;
        }
        return new SystemCommentMappingService() {
            @Override
            public String getName() {
                return glSourceSystemDef.getSystemId();
            }
        };
    }
}
