/*
 * Gives mid rates against CNY and cross rates between two currencies. getMiddleRate searches from
 * a branch up its parent chain. crossRate divides one currency's mid by the other's, and callers
 * either throw SERVICE0030 on a miss or return null. Without a given date, the run date from the
 * GL system row is used.
 */
package com.dalnovex.accounting.common;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;
import com.dalnovex.accounting.engine.dao.impl.GlIrlExchangeTypeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 汇率：币种对CNY的中间价(gl_irl_ccy_rate)，机构无汇率时逐级取上级机构的汇率；两币种的交叉汇率为两者对CNY中间价之比
 */
@Component
public class GlExchangeRateCommon {

    private static final String CNY = "CNY";
    /**
     * 逐级查上级机构的最多层数
     */
    private static final int MAX_LEVEL = 10;

    /**
     * Finds the latest rate per currency, branch, rate type and date.
     */
    @Resource
    private GlIrlCcyRateDao glIrlCcyRateDao;
    @Resource
    private GlIrlExchangeTypeDao glIrlExchangeTypeDao;
    @Resource
    private GlFmBranchDao glFmBranchDao;
    @Resource
    private GlSystemDao glSystemDao;

    /**
     * 币种对CNY在日期的中间价：机构(无则逐级上级机构)、汇率类型生效日不晚于该日的最新一条；CNY为1；无汇率返回null
     */
    public BigDecimal getMiddleRate(String ccy, String branch, String rateType, Date date) {
        if (CNY.equals(ccy)) {
            return BigDecimal.ONE;
        }
        String rateBranch = branch;
        // At most MAX_LEVEL branches are tried, so a deep or cyclic parent chain ends the search
        // without a rate. For example, if branch B1 has no rate and its parent B0 has one, B0's
        // rate is returned.
        for (int level = 0; level < MAX_LEVEL && BusiUtil.isNotNull(rateBranch); level++) {
            GlIrlCcyRate rate = glIrlCcyRateDao.getLastCurrentRate(ccy, rateBranch, rateType, date);
            if (rate != null) {
                return rate.getMiddleRate();
            }
            GlFmBranch key = new GlFmBranch();
            key.setBranch(rateBranch);
            GlFmBranch glFmBranch = glFmBranchDao.selectByPrimaryKey(key);
            // An unknown branch or a null parent ends the search.
            rateBranch = glFmBranch == null ? null : glFmBranch.getParentBranch();
        }
        return null;
    }

    /**
     * 交叉盘中间价：会计日期币种对另一币种的中间价(保留8位)，无汇率抛出SERVICE0030
     */
    public BigDecimal getIrlDuadCcyRateMiddle(String ccy, String otherCcy, String branch, String rateType) {
        Date runDate = glSystemDao.getDate().getRunDate();
        BigDecimal rate = crossRate(ccy, otherCcy, branch, rateType, runDate);
        if (rate == null) {
            // Names the currency that lacks a rate, checking ccy first; this repeats the lookup
            // for ccy.
            throw Exceptions.createException("SERVICE0030", BusiUtil.isNull(getMiddleRate(ccy, branch, rateType, runDate)) ? ccy : otherCcy);
        }
        return rate;
    }

    /**
     * 汇率类型的报价惯例标志(gl_irl_exchange_type.hbd_flag)，N为按对CNY中间价折算；未定义返回null
     */
    public String getIrlExchangeHBD(String rateType) {
        return glIrlExchangeTypeDao.getHbdFlag(rateType);
    }

    /**
     * 两币种在日期的交叉汇率：EXCH_REAL_RATE为汇率，给出金额时EXCH_AMT为折算金额(保留2位)；
     * 库中只有中间价，买卖方向与报价方式均按中间价；任一币种无汇率返回null
     *
     * @param ccy        原币种
     * @param otherCcy   目标币种
     * @param rateType   汇率类型
     * @param branch     机构
     * @param amount     原币金额，可为空
     * @param rateDate   汇率日期，为空取会计日期
     * @param buySellInd 买卖方向
     * @param quoteType  报价方式
     * @return 汇率与折算金额
     */
    public Map<String, Object> getCrossRate(String ccy, String otherCcy, String rateType, String branch, BigDecimal amount,
                                            Date rateDate, String buySellInd, String quoteType) {
        // A null rateDate falls back to the run date.
        Date date = rateDate == null ? glSystemDao.getDate().getRunDate() : rateDate;
        BigDecimal rate = crossRate(ccy, otherCcy, branch, rateType, date);
        if (rate == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("EXCH_REAL_RATE", rate);
        if (amount != null) {
            // The converted amount is rounded half-up to cents. For example, 100.00 at 7.80219780
            // gives 780.22.
            result.put("EXCH_AMT", amount.multiply(rate).setScale(2, RoundingMode.HALF_UP));
        }
        return result;
    }

    private BigDecimal crossRate(String ccy, String otherCcy, String branch, String rateType, Date date) {
        BigDecimal rate = getMiddleRate(ccy, branch, rateType, date);
        BigDecimal otherRate = getMiddleRate(otherCcy, branch, rateType, date);
        if (rate == null || otherRate == null) {
            return null;
        }
        // Units of otherCcy per unit of ccy, to 8 places. For example, a USD mid of 7.1 against an
        // HKD mid of 0.91 gives 7.80219780.
        return rate.divide(otherRate, 8, RoundingMode.HALF_UP);
    }
}
