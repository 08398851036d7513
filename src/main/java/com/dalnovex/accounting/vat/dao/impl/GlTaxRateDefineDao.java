/*
 * Runs tax rate definition statements under the GlTaxRateDefine namespace, and selectAlls queries
 * by the run date.
 */
package com.dalnovex.accounting.vat.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlTaxRateDefine数据处理类
 */
@Repository
public class GlTaxRateDefineDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxRateDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 附加税下次计算日为会计日期的税率定义
     */
    public List<GlTaxRateDefine> selectAlls(Date runDate) {
        // The Date itself is the statement parameter, not a map.
        return selectList("selectAlls", runDate);
    }
}
