/*
 * Central reader of shared ledger settings: the system record, subjects, branches, named
 * parameters and exchange rates, plus date helpers and a walk over the branch tree. Every map
 * method rebuilds its map from a fresh DAO query on each call, with no caching, so a caller that
 * loops should fetch a map once and reuse it. getCommUpBranchPath builds on the private
 * upBranchPath and takes a caller-supplied branch map, such as the one from getAllFmBranchMap. The
 * rate methods turn a missing rate into a SERVICE0030 exception rather than returning null.
 */
package com.dalnovex.accounting.manager;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlParameter;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlParameterDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.common.GlExchangeRateCommon;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.math.BigDecimal;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 总账公共参数存取
 */
@Component
public class GlStor {

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private GlFmBranchDao glFmBranchDao;
    @Resource
    private GlParameterDao glParameterDao;

    /**
     * 取系统参数(会计日期等)，每次从库中读取，日切后即为新日期
     *
     * @return 系统参数
     */
    public GlSystem getGlSystem() {
        // Each call is a database read, so two calls inside one operation can see different dates
        // across a day switch.
        return glSystemDao.getDate();
    }

    /**
     * 全部科目
     *
     * @return 科目号到科目
     */
    public Map<String, GlSubject> getAcSubjectMap() {
        Map<String, GlSubject> subjectMap = new HashMap<>();
        for (GlSubject glSubject : glSubjectDao.selectList(new GlSubject())) {
            // If two subjects share a code, the one read later replaces the earlier one.
            subjectMap.put(glSubject.getSubjectCode(), glSubject);
        }
        return subjectMap;
    }

    /**
     * 有核算机构的机构
     *
     * @return 机构号到核算机构
     */
    public Map<String, String> getAccountingBranch() {
        Map<String, String> accountingBranchMap = new HashMap<>();
        for (GlFmBranch branch : glFmBranchDao.selectAllBranch()) {
            // A branch with no accounting branch is left out, so looking it up gives null, just as
            // an unknown branch does.
            if (branch.getAccountingBranch() != null) {
                accountingBranchMap.put(branch.getBranch(), branch.getAccountingBranch());
            }
        }
        return accountingBranchMap;
    }

    /**
     * 总账参数(gl_parameter)的值，未设置返回null
     */
    public String getParamterValue(String paramKey) {
        GlParameter key = new GlParameter();
        key.setParamKey(paramKey);
        GlParameter parameter = glParameterDao.selectByPrimaryKey(key);
        // A missing row and a row with a null value both give null, so callers cannot tell the two
        // cases apart.
        return parameter == null ? null : parameter.getParamValue();
    }

    /**
     * 全部机构
     *
     * @return 机构号到机构
     */
    public Map<String, GlFmBranch> getAllFmBranchMap() {
        Map<String, GlFmBranch> branchMap = new HashMap<>();
        for (GlFmBranch branch : glFmBranchDao.selectAllBranch()) {
            branchMap.put(branch.getBranch(), branch);
        }
        return branchMap;
    }

    /**
     * 默认法人：系统参数的法人
     */
    public String getDefaultCompany() {
        // This is a fresh system read each time, like getGlSystem.
        return getGlSystem().getCompany();
    }

    /**
     * 年初至日期的天数(含年初第一天)
     */
    public int calcYtdDays(Date date) {
        // The +1 counts the first day of the year itself, so on 1 January, where the day
        // difference is 0, the result is 1.
        return BusiUtil.diffDays(date, DateUtils.getYearFirstDate(date)) + 1;
    }

    /**
     * The two rate methods below are the only users of this field.
     */
    @Resource
    private GlExchangeRateCommon glExchangeRateCommon;

    /**
     * 下一日期：按频率(DL日、WK周、MN月、QR季、HY半年、YR年)顺延一期，按月的频率取当月的第day日(0为不指定)
     */
    public Date calcNextDate(Date date, String freq, int day) {
        // A day of 0 becomes null, so the helper applies no fixed day of the month; the second
        // argument is always null.
        return DateUtils.getNextDealDate(date, null, freq, day == 0 ? null : day);
    }

    /**
     * 币种对CNY在日期的中间价，无汇率抛出SERVICE0030
     */
    public BigDecimal getToCNYRate(String ccy, String branch, String rateType, Date date) {
        BigDecimal rate = glExchangeRateCommon.getMiddleRate(ccy, branch, rateType, date);
        if (rate == null) {
            // The currency goes into the message, so callers never receive a null rate.
            throw Exceptions.createException("SERVICE0030", ccy);
        }
        return rate;
    }

    /**
     * 币种对目标币种(如USD)在日期的交叉汇率，无汇率抛出SERVICE0030
     */
    public BigDecimal getToUSDRate(String ccy, String toCcy, String branch, String rateType, Date date) {
        Map<String, Object> rate = glExchangeRateCommon.getCrossRate(ccy, toCcy, rateType, branch, null, date, null, null);
        if (rate == null) {
            throw Exceptions.createException("SERVICE0030", ccy);
        }
        // Only the EXCH_REAL_RATE entry of the returned map is used, and a map without that entry
        // gives null here rather than an exception.
        return (BigDecimal) rate.get("EXCH_REAL_RATE");
    }

    /**
     * 两机构各自向上至共同上级(不含)的机构路径(由近及远)：first为第一个机构的路径，second为第二个机构的路径
     */
    public TwoTuple<List<String>, List<String>> getCommUpBranchPath(String firstBranch, String secondBranch, Map<String, GlFmBranch> branchMap) {
        List<String> firstUp = upBranchPath(firstBranch, branchMap);
        List<String> secondUp = upBranchPath(secondBranch, branchMap);
        // The common branch is the first branch on the second path, nearest first, that also lies
        // on the first path.
        String common = secondUp.stream().filter(firstUp::contains).findFirst().orElse(null);
        // Example: if C's parent is B and B's parent is R, then for B and C the walks are [B,R]
        // and [C,B,R], the common branch is B, and the result is [] and [C]. With no common
        // branch, both full paths come back.
        List<String> firstPath = common == null ? firstUp : new ArrayList<>(firstUp.subList(0, firstUp.indexOf(common)));
        List<String> secondPath = common == null ? secondUp : new ArrayList<>(secondUp.subList(0, secondUp.indexOf(common)));
        return new TwoTuple<>(firstPath, secondPath);
    }

    /**
     * 机构及其各级上级机构(由近及远)
     */
    private static List<String> upBranchPath(String branch, Map<String, GlFmBranch> branchMap) {
        List<String> path = new ArrayList<>();
        String current = branch;
        // The contains check ends the walk on a cycle in the parent links. A branch missing from
        // the map is still added, and then the walk stops.
        while (BusiUtil.isNotNull(current) && !path.contains(current)) {
            path.add(current);
            GlFmBranch glFmBranch = branchMap.get(current);
            current = glFmBranch == null ? null : glFmBranch.getParentBranch();
        }
        return path;
    }
}
