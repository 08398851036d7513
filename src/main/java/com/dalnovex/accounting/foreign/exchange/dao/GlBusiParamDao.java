/*
 * DAO for business parameters in the GlBusiParam namespace. It also reads the RED_BLUE_IND entry
 * by primary key through a GlParameter key.
 */
package com.dalnovex.accounting.foreign.exchange.dao;

import com.dalnovex.accounting.dbmodel.GlBusiParam;
import com.dalnovex.accounting.dbmodel.GlParameter;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlBusiParam数据处理类
 */
@Repository
public class GlBusiParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBusiParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 红蓝字标志(总账参数RED_BLUE_IND)：B蓝字(负数反向记账)、其他为红字(负数记账)
     */
    public String getRedBlueInd() {
        GlParameter key = new GlParameter();
        key.setParamKey("RED_BLUE_IND");
        // Returns null when the parameter row is missing. Callers then see neither B nor any other
        // indicator value.
        GlParameter parameter = selectByPrimaryKey(key);
        return parameter == null ? null : parameter.getParamValue();
    }

    /**
     * 业务参数(平盘方式)，按样例的非空字段筛选，无则返回null
     */
    public GlBusiParam selectGlBusiParam(GlBusiParam glBusiParam) {
        // Runs the named statement "selectGlBusiParam" with the example object as its parameter.
        return selectOne("selectGlBusiParam", glBusiParam);
    }
}
