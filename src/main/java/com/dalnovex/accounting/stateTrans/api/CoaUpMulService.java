package com.dalnovex.accounting.stateTrans.api;

import java.util.Date;

/**
 * 年末/切换：多层账分录汇总记入多层账账户
 */
public interface CoaUpMulService {

    /**
     * 机构在交易日期的多层账分录汇总(mul_gl_post_group)记入账户mul_gl_acct
     */
    void upMulAcct(String branch, String periodNo, Date tranDate);
}
