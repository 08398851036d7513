/*
 * Reads flat-plate parameters through one named statement that takes no arguments.
 */
package com.dalnovex.accounting.param.repository;

import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 平盘参数(gl_flat_plate_param)查询
 */
@Repository
public class GlFlatPlateParamRespository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlFlatPlateParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 设置了内部平盘科目的平盘参数
     */
    public List<GlFlatPlateParam> getGlFlatPlateParamList() {
        // The filter for an internal flat-plate subject lives in the mapped statement, not in
        // Java.
        return selectList("getGlFlatPlateParamList");
    }
}
