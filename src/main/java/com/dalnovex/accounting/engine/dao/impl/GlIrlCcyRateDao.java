/*
 * Repository for currency exchange rates that finds the latest rate for a branch, currency and
 * rate type effective on or before a date. The typed-argument method builds the query object and
 * delegates to the object-based one.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * GlIrlCcyRate数据处理类
 */
@Repository
public class GlIrlCcyRateDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIrlCcyRate";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构、币种、汇率类型生效日不晚于给定日期的最新汇率，无则返回null
     */
    public GlIrlCcyRate getDefaultCharge(GlIrlCcyRate param) {
        // The effectDate on the parameter acts as the as-of cutoff, not as an exact match.
        return selectOne("getDefaultCharge", param);
    }

    /**
     * 同上，以参数给出
     */
    public GlIrlCcyRate getLastCurrentRate(String ccy, String branch, String rateType, Date date) {
        // The given date goes into effectDate, so the statement receives it as the cutoff; the
        // other three fields select the rate series.
        GlIrlCcyRate param = new GlIrlCcyRate();
        param.setCcy(ccy);
        param.setBranch(branch);
        param.setRateType(rateType);
        param.setEffectDate(date);
        return getDefaultCharge(param);
    }
}
