package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.GlProdMappingDao;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 产品参数查询
 */
@Service
public class ProdServiceImpl implements ProdService {

    @Resource
    private GlProdMappingDao glProdMappingDao;

    @Override
    public GlProdMapping fetchProdMapping(String busiProd) {
        GlProdMapping glProdMapping = new GlProdMapping();
        glProdMapping.setBusiProd(busiProd);
        return glProdMappingDao.selectByPrimaryKey(glProdMapping);
    }
}
