/*
 * Looks up one product mapping by its primary key of business product and transaction category.
 * When the specific category has no row, it retries with the "ALL" category. It also lists the
 * mappings used by the total check through a named query.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.GlProdMappingDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 产品参数查询
 */
@Service
public class ProdServiceImpl implements ProdService {

    @Resource
    private GlProdMappingDao glProdMappingDao;

    private static final String ALL = "ALL";

    @Override
    public GlProdMapping fetchProdMapping(String busiProd) {
        // Asking directly for ALL means the fallback branch below is skipped, so only one lookup
        // runs.
        return fetchProdMapping(busiProd, ALL);
    }

    @Override
    public GlProdMapping fetchProdMapping(String busiProd, String tranCategory) {
        GlProdMapping glProdMapping = new GlProdMapping();
        glProdMapping.setBusiProd(busiProd);
        glProdMapping.setTranCategory(tranCategory);
        GlProdMapping found = glProdMappingDao.selectByPrimaryKey(glProdMapping);
        // The retry is skipped when the category was already ALL, which avoids repeating the same
        // query. The result is null when neither row exists.
        if (found == null && !ALL.equals(tranCategory)) {
            glProdMapping.setTranCategory(ALL);
            found = glProdMappingDao.selectByPrimaryKey(glProdMapping);
        }
        return found;
    }

    @Override
    public List<GlProdMapping> fetchProdMappingForTotalCheck() {
        // Runs the named statement "selectForTotalCheck" without a parameter object.
        return glProdMappingDao.selectList("selectForTotalCheck", null);
    }
}
