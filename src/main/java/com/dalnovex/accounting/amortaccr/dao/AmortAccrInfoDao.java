/*
 * Data access for AmortAccrInfo rows under their mapper namespace, adding one parameterless query
 * for the amortizations due for accrual.
 */
package com.dalnovex.accounting.amortaccr.dao;

import com.dalnovex.accounting.dbmodel.AmortAccrInfo;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * AmortAccrInfo数据处理类
 */
@Repository
public class AmortAccrInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.AmortAccrInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 处理日已到(不晚于会计日期)且未结束的摊销
     */
    public List<AmortAccrInfo> getAccrData() {
        return selectList("getAccrData");
    }
}
