/*
 * Shared helpers for the VAT report jobs. It holds the report ids, parameter names and total-row
 * branch, and provides the system record cached in a batch partition context, the month start, a
 * report-definition check, the levy rate and base-currency conversion.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;
import com.dalnovex.accounting.engine.dao.impl.GlRptDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.PartitionContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 增值税报表计算的公共部分：系统参数、报表期间、报表定义、公共建设征收率及本位币折算
 */
@Component
public class VatRptSupport {

    /**
     * 销项税申报表：其申报明细(DETAIL)为各机构的销项税额
     */
    public static final String OUT_TAX_RPT_ID = "vat10";
    /**
     * 公共建设征收报表：总账行(GL)、核算行(ACCT)、项目行(DETAIL)及合计行(SUM)
     */
    public static final String LEVY_RPT_ID = "vatCmpt";
    /**
     * 减免税额度明细表
     */
    public static final String REDT_RPT_ID = "vatRedt";
    /**
     * 共享数据：分行(BRANCH)、核算调整数(ADJUST)及法人(COMPANY)
     */
    public static final String SHARE_RPT_ID = "vatShare";
    /**
     * 公共建设征收率的总账参数(gl_parameter)
     */
    public static final String LEVY_RATE_PARAM = "vatCmptRate";
    /**
     * 公共建设征收核算科目清单(逗号分隔)的总账参数
     */
    public static final String LEVY_GL_CODE_PARAM = "vatCmptGlCode";
    /**
     * 报表合计行的机构
     */
    public static final String TOTAL_BRANCH = "ALL";

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlRptDefineDao glRptDefineDao;
    @Resource
    private GlIrlCcyRateDao glIrlCcyRateDao;
    @Resource
    private GlStor glStor;

    /**
     * 系统参数：取上下文已有的，无则读取后放入上下文
     */
    public GlSystem system(PartitionContext context) {
        // The first call in a partition context loads the record and stores it; later calls with
        // the same context reuse it instead of querying again.
        GlSystem glSystem = context.getParam(AcCommonEnum.SYSTEM.getCode());
        if (glSystem == null) {
            glSystem = glSystemDao.getDate();
            context.setParam(AcCommonEnum.SYSTEM.getCode(), glSystem);
        }
        return glSystem;
    }

    /**
     * 报表期间的首日：会计日期所在月的1日
     */
    public Date monthStart(Date runDate) {
        // The last day of the previous month plus one day is day 1 of the run date's month; this
        // works for any day in the month.
        return DateUtils.addDays(DateUtils.getMonthLastDay(DateUtils.addMonths(runDate, -1)), 1);
    }

    /**
     * 报表须在报表定义(gl_rpt_define)中
     */
    public void checkReport(String rptId) {
        // An id missing from the definitions throws VAT0001 with that id.
        if (glRptDefineDao.selectByRptId(rptId) == null) {
            throw Exceptions.createException("VAT0001", rptId);
        }
    }

    /**
     * 公共建设征收率，未设置报错
     */
    public BigDecimal levyRate() {
        String rate = glStor.getParamterValue(LEVY_RATE_PARAM);
        if (rate == null) {
            throw Exceptions.createException("SERVICE0007", LEVY_RATE_PARAM);
        }
        // The value is trimmed, so " 0.015 " parses to 0.015; text that is not a number makes the
        // BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(rate.trim());
    }

    /**
     * 折为本位币：会计日期及以前最新的中间价，本位币为1，无汇率报错
     */
    public BigDecimal toBase(String ccy, BigDecimal amount, GlSystem glSystem) {
        // A null amount comes back as null, and a base-currency amount comes back unchanged,
        // without rescaling.
        if (amount == null || ccy.equals(glSystem.getBaseCcy())) {
            return amount;
        }
        GlIrlCcyRate condition = new GlIrlCcyRate();
        condition.setCcy(ccy);
        condition.setEffectDate(glSystem.getRunDate());
        GlIrlCcyRate rate = glIrlCcyRateDao.selectOne("selectLastMiddleRate", condition);
        if (rate == null) {
            throw Exceptions.createException("SERVICE0030", ccy);
        }
        // Example: 100.00 × 6.54321 = 654.321, which rounds half up to 654.32.
        return amount.multiply(rate.getMiddleRate()).setScale(2, RoundingMode.HALF_UP);
    }
}
