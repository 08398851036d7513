package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlBusinessUnit;

import java.util.List;

/**
 * 业务单元查询
 */
public interface BusinessUnitService {

    /**
     * 按样例的非空字段(如法人、业务单元类别)查询业务单元
     */
    List<GlBusinessUnit> list(GlBusinessUnit glBusinessUnit);
}
