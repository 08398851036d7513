package com.dalnovex.accounting.stateTrans.api;

import com.dalnovex.accounting.dbmodel.GlSubject;

import java.util.Date;
import java.util.Map;

/**
 * 年末/切换：多层账归集汇总记入多层账汇总账户
 */
public interface CoaSumUpMulService {

    /**
     * 机构在交易日期的多层账归集汇总(mul_gl_post_group_sum)记入汇总账户mul_gl_acct_sum
     */
    void upMulSumAcct(String branch, String periodNo, Date tranDate, Map<String, GlSubject> acSubjectMap);
}
