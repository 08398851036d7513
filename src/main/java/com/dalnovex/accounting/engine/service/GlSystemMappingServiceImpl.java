/*
 * Replaces source system ids with the ids mapped for them by MapSystemRepo, keeping any id that
 * has no mapping.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.acct.repository.MapSystemRepo;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 来源系统映射
 */
@Service
public class GlSystemMappingServiceImpl implements GlSystemMappingService {

    @Resource
    private MapSystemRepo mapSystemRepo;

    @Override
    public void postListSystemMapping(List<BsGlPost> bsGlPosts) {
        // The mapping is read once for the whole list, and each entry is changed in place.
        Map<String, String> mapSystems = mapSystemRepo.mapSystems();
        for (BsGlPost bsGlPost : bsGlPosts) {
            bsGlPost.setSystemId(mapSystems.getOrDefault(bsGlPost.getSystemId(), bsGlPost.getSystemId()));
        }
    }

    @Override
    public String postIdListSystemMapping(String systemId) {
        // Each call reads the mapping again, and an id with no mapping comes back unchanged.
        return mapSystemRepo.mapSystems().getOrDefault(systemId, systemId);
    }
}
