package com.dalnovex.accounting.vat.repository;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Repository;

/**
 * 价税分离预处理记录数据处理类
 */
@Repository
public class BsGlTaxPrePostRes extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPrePost";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    public void insertPreTaxBatch(List<BsGlTaxPrePostEntity> entities) {
        for (BsGlTaxPrePostEntity entity : entities) {
            BsGlTaxPrePost row = new BsGlTaxPrePost();
            BeanUtils.copyProperties(entity, row);
            insert(row);
        }
    }
}
