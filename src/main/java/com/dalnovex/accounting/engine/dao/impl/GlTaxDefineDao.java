/*
 * Spring repository for tax definitions (GlTaxDefine). Each method wraps its arguments in a new
 * HashMap keyed by parameter name and runs one named select. Both queries take the afterTreatment
 * flag, and the second also narrows by a tax subject code.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTaxDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlTaxDefine数据处理类
 */
@Repository
public class GlTaxDefineDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 后续处理标志(afterTreatment)下的税金科目，去重
     */
    public List<String> getDistinctTaxGlCodeByAT(String afterTreatment) {
        // A fresh map is built on every call, so concurrent callers never share parameter state.
        Map<String, Object> param = new HashMap<>();
        param.put("afterTreatment", afterTreatment);
        // Any de-duplication of the codes is left to the named statement; this method returns the
        // list exactly as the statement yields it.
        return selectList("getDistinctTaxGlCodeByAT", param);
    }

    /**
     * 税金科目与后续处理标志下的税务定义(价税分离前科目及税金科目)
     */
    public List<GlTaxDefine> getGlCodeByTaxGlCodeS(String taxGlCode, String afterTreatment) {
        // Both keys are always put, even when an argument is null, so the statement always
        // receives a two-entry map.
        Map<String, Object> param = new HashMap<>();
        param.put("taxGlCode", taxGlCode);
        param.put("afterTreatment", afterTreatment);
        return selectList("getGlCodeByTaxGlCodeS", param);
    }
}
