/*
 * Spring repository for transfer types (GlTransferType). One method finds the types tied to a step
 * class name, one lists the types flagged for re-transfer, and one records the next and last
 * transfer dates after a run. Parameters are packed into fresh HashMaps keyed by name, and nothing
 * is cached between calls.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTransferType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlTransferType数据处理类
 */
@Repository
public class GlTransferTypeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTransferType";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 步骤(类名)的结转类型
     *
     * @param transferStep 步骤类名
     * @return 结转类型列表
     */
    public List<GlTransferType> getTransferTypeList(String transferStep) {
        // Even the single step name is wrapped in a map, so the statement reads it by the key
        // transferStep rather than as a bare value.
        Map<String, Object> param = new HashMap<>();
        param.put("transferStep", transferStep);
        return selectList("getTransferTypeList", param);
    }

    /**
     * 结转后登记下一结转日与本次结转日
     */
    public int updateTransferDate(String seqNo, Date nextTransferDate, Date lastTransferDate) {
        // Both dates are written together for one seqNo. Passing them in the wrong order still
        // compiles, because both arguments are Date.
        Map<String, Object> param = new HashMap<>();
        param.put("seqNo", seqNo);
        param.put("nextTransferDate", nextTransferDate);
        param.put("lastTransferDate", lastTransferDate);
        // Returns the row count from the inherited update; 0 means no type matched the seqNo.
        return update("updateTransferDate", param);
    }

    /**
     * 可在期间内重新结转(transfer_flag为Y)的结转类型
     */
    public List<GlTransferType> getTransferTypeByFlag() {
        // Takes no parameter; the Y flag test sits in the named statement.
        return selectList("getTransferTypeByFlag");
    }
}
