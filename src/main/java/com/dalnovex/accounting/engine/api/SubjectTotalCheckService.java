package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlSystem;

/**
 * 科目余额校验
 */
public interface SubjectTotalCheckService {

    /**
     * 机构各币种、科目的总账余额(gl_acct)与来源系统当日报送的科目余额(bs_subject_balance_source)比对，
     * 结果按会计日期登记科目余额校验结果(gl_subject_total_check)，重跑时先清除该机构当日结果
     *
     * @param branch   机构
     * @param glSystem 系统参数(会计日期)
     */
    void subjectTotalCheck(String branch, GlSystem glSystem);
}
