package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.BsGlPost;

import java.util.List;

/**
 * 来源系统映射
 */
public interface GlSystemMappingService {

    /**
     * 分录的来源系统有映射(gl_map_system)的，记为其映射系统
     */
    void postListSystemMapping(List<BsGlPost> bsGlPosts);

    /**
     * 来源系统有映射(gl_map_system)的，返回其映射系统，否则返回原系统
     */
    String postIdListSystemMapping(String systemId);
}
