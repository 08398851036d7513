package com.dalnovex.accounting.engine.api;

/**
 * 来源系统的映射接入：按来源系统定义(gl_source_system_def)取得，见SystemDefMappingFactory
 */
public interface SystemCommentMappingService {

    /**
     * 来源系统名(系统号)
     */
    String getName();
}
