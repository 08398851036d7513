/*
 * Builds one day's total-check records that compare general-ledger product balances with
 * account-level product balances. exe first asks getTotalCheckSubject for the set of
 * "prodType--glCode" pairs that take part in the check. That set is assembled, with help from
 * getProdAccountingModel, from code-mapping parameters, product mappings and the accounting
 * parameters of the company's CNY business unit. exe then indexes the GL balances by a
 * concatenated key in modelToMap, walks the account balances matching each against that index and
 * removing the match, and turns every unmatched GL balance into a record with zero account
 * balance. getEqualFlag sets the comparison flag on each record, and the records are written in
 * one batch insert.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlCompany;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlProdCodeMapping;
import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodeMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodePostMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.param.dao.GlCompanyDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 总账对账
 */
@Service("genGlTotalCheckStep")
public class GenGlTotalCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(GenGlTotalCheckStep.class);

    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;
    @Resource
    private GlTotalCheckDao glTotalCheckDao;
    @Resource
    private GlProdCodeMappingDao glProdCodeMappingdao;
    @Resource
    private GlProdCodePostMappingDao glProdCodePostMappingDao;
    @Resource
    private GlStor glStor;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private ProdService prodService;
    @Resource
    private GlProdAccountingDao glProdAccountingDao;
    /**
     * Used only to find the GL system's company, whose CNY business unit decides which accounting
     * parameters feed the subject set.
     */
    @Resource
    private GlCompanyDao glCompanyDao;

    /**
     * Throws FILETAKEOUT0016 when the GL system parameters are missing. runDate is the date
     * DateUtils.getLastDay returns for the next run date; it is the only parameter of both balance
     * queries and is stamped on every record. When getTotalCheckSubject returns null, nothing is
     * queried or written.
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        //系统运行日期
        GlSystem glSystem = glStor.getGlSystem();
        if (BusiUtil.isNull(glSystem)) {
            throw Exceptions.createException("FILETAKEOUT0016");
        }
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        Map<String,Object> map = new HashMap<>();
        map.put("runDate",runDate);

        //获取产品类型对总账科目参数：用于总账余额查询
        Set<String> totalCheckSubjectList = this.getTotalCheckSubject(glSystem);
        if (Objects.isNull(totalCheckSubjectList)) {
            log.info("do found the totalCheck releated subject return");
            return;
        }
        //查询总账总账对账相关数据（业务产品表）
        List<GlProdBal> glProdBals = glProdBalDao.selectList("selectBusiForTotalCheck", map);
        //将glProdBal列表转换为map
        Map<String, GlProdBal> glProdBalMap = this.modelToMap(glProdBals);

        //查询总账子分户总账对账相关数据（账户产品余额表）
        List<GlProdAcctBal> glProdAcctBals = glProdAcctBalDao.selectList("selectForTotalCheck", map);
        List<GlTotalCheck> glTotalCheckList = new ArrayList<>();
        BigDecimal zero = BigDecimal.ZERO;
        // Account-side pass: each account balance row becomes one record unless its system id or
        // send system is ENV or its prodType--glCode pair is outside the subject set. A skipped
        // row leaves its GL counterpart in the map for the second pass, which filters it again.
        if (BusiUtil.isNotNull(glProdAcctBals)) {
            for (GlProdAcctBal glProdAcctBal : glProdAcctBals) {
                if ("ENV".equals(glProdAcctBal.getSystemId()) || "ENV".equals(glProdAcctBal.getSendSystem()) || !totalCheckSubjectList.contains(glProdAcctBal.getProdType() + "--" + glProdAcctBal.getGlCode())) {
                    continue;
                }
                GlTotalCheck glTotalCheck = new GlTotalCheck();
                StringBuilder buffer = new StringBuilder();
                // The key concatenates the seven fields with no separator, in the same order
                // modelToMap uses, so the lookup finds the GL row built from the same seven
                // values.
                String mapKey = String.valueOf(buffer
                        .append(glProdAcctBal.getSystemId())
                        .append(glProdAcctBal.getBranch())
                        .append(glProdAcctBal.getCcy())
                        .append(glProdAcctBal.getBusiProd())
                        .append(glProdAcctBal.getProdType())
                        .append(glProdAcctBal.getGlCode())
                        .append(glProdAcctBal.getCompany()));
                glTotalCheck.setGlIndexId(GlSequences.getGlTotalCheckSeq());
                glTotalCheck.setSystemId(glProdAcctBal.getSystemId());
                glTotalCheck.setBranch(glProdAcctBal.getBranch());
                glTotalCheck.setCcy(glProdAcctBal.getCcy());
                glTotalCheck.setBusiProd(glProdAcctBal.getBusiProd());
                glTotalCheck.setGlCode(glProdAcctBal.getGlCode());
                glTotalCheck.setCompany(glProdAcctBal.getCompany());
                glTotalCheck.setRunDate(runDate);
                glTotalCheck.setProdType(glProdAcctBal.getProdType());
                glTotalCheck.setSendSystem(glProdAcctBal.getSendSystem());

                GlProdBal glProdBal = glProdBalMap.get(mapKey);
                //glTotalCheck的equalFlag设置
                if (BusiUtil.isNotNull(glProdBal)) {
                    glTotalCheck.setGlBalance(glProdBal.getActualBal());
                    glTotalCheck.setAcctBalance(glProdAcctBal.getBalance());
                    glTotalCheck.setEqualFlag(this.getEqualFlag(glProdBal.getActualBal(), glProdAcctBal.getBalance()));
                } else {
                    // With no GL row for the key the GL side counts as zero, so any nonzero
                    // account balance gets flag 2.
                    glTotalCheck.setGlBalance(zero);
                    glTotalCheck.setAcctBalance(glProdAcctBal.getBalance());
                    glTotalCheck.setEqualFlag(this.getEqualFlag(zero, glProdAcctBal.getBalance()));
                }
                if (BusiUtil.isNotEquals(glTotalCheck.getEqualFlag(), "0")) {
                    // The difference uses absolute values, GL minus account, with nulls as zero.
                    // For example, GL -100 and account 80 give flag 1 and diff 20, while GL 30 and
                    // account -50 give flag 2 and diff -20.
                    glTotalCheck.setDiffAmount(BusiUtil.nvl(glTotalCheck.getGlBalance(), zero).abs().subtract(BusiUtil.nvl(glTotalCheck.getAcctBalance(), zero).abs()));
                } else {
                    glTotalCheck.setDiffAmount(zero);
                }
                glTotalCheck.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                // The matched GL row is removed from the map right after this, so the second pass
                // sees only unmatched GL rows. A later account row with the same key then finds
                // nothing and is compared against zero.
                glTotalCheckList.add(glTotalCheck);
                //移除map中已使用记录
                glProdBalMap.remove(mapKey);
            }
        }
        //剩余的glProdBalMap
        if (BusiUtil.isNotNull(glProdBalMap)) {
            // GL-only pass: remaining GL balances that pass the ENV and subject filters become
            // records with account balance zero. The flag is 0 when the GL balance is zero or
            // null, and 1 otherwise.
            Iterator iterator = glProdBalMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object value = entry.getValue();
                GlProdBal glProdBal = (GlProdBal) value;
                if ("ENV".equals(glProdBal.getSystemId()) || !totalCheckSubjectList.contains(glProdBal.getProdType() + "--" + glProdBal.getGlCode())) {
                    continue;
                }
                GlTotalCheck glTotalCheck = new GlTotalCheck();
                glTotalCheck.setGlIndexId(GlSequences.getGlTotalCheckSeq());
                glTotalCheck.setSystemId(glProdBal.getSystemId());
                glTotalCheck.setBranch(glProdBal.getBranch());
                glTotalCheck.setCcy(glProdBal.getCcy());
                glTotalCheck.setBusiProd(glProdBal.getBusiProd());
                glTotalCheck.setProdType(glProdBal.getProdType());
                glTotalCheck.setSendSystem(glProdBal.getSystemId());
                glTotalCheck.setGlCode(glProdBal.getGlCode());
                glTotalCheck.setCompany(glProdBal.getCompany());
                glTotalCheck.setRunDate(runDate);
                glTotalCheck.setGlBalance(glProdBal.getActualBal());
                glTotalCheck.setAcctBalance(zero);
                glTotalCheck.setSendSystem("GLS");
                glTotalCheck.setEqualFlag(this.getEqualFlag(glProdBal.getActualBal(), zero));
                if (BusiUtil.isNotEquals(glTotalCheck.getEqualFlag(), "0")) {
                    // With the account side fixed at zero, the difference equals the absolute GL
                    // balance.
                    glTotalCheck.setDiffAmount(glTotalCheck.getGlBalance().abs().subtract(glTotalCheck.getAcctBalance().abs()));
                } else {
                    glTotalCheck.setDiffAmount(zero);
                }
                glTotalCheck.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                glTotalCheck.setGlIndexId(GlSequences.getGlTotalCheckSeq());
                glTotalCheckList.add(glTotalCheck);
            }
        }
        if (BusiUtil.isNotNull(glTotalCheckList)) {
            glTotalCheckDao.insertAddBatch(glTotalCheckList);
        }
    }

    /**
     * Keys GL balances by the same seven-field concatenation that exe builds for account rows.
     * When two rows share a key, the later one in query order replaces the earlier.
     */
    private Map<String, GlProdBal> modelToMap(List<GlProdBal> glProdBals) {
        Map<String, GlProdBal> glProdBalMap = new HashMap<>();
        if (!glProdBals.isEmpty()) {
            for (GlProdBal glProdBal : glProdBals) {
                StringBuilder buffer = new StringBuilder();
                glProdBalMap.put(String.valueOf(buffer
                        .append(glProdBal.getSystemId())
                        .append(glProdBal.getBranch())
                        .append(glProdBal.getCcy())
                        .append(glProdBal.getBusiProd())
                        .append(glProdBal.getProdType())
                        .append(glProdBal.getGlCode())
                        .append(glProdBal.getCompany())), glProdBal);
            }
        }
        return glProdBalMap;
    }

    /**
     * 返回对账标志：0 两者绝对值相等，1 总账绝对值大于账户，2 总账绝对值小于账户
     *
     * @param balanceGl   总账余额
     * @param balanceAcct 账户余额
     * @return 对账标志
     */
    private String getEqualFlag(BigDecimal balanceGl, BigDecimal balanceAcct) {
        // Nulls count as zero and signs are dropped. So GL -50 against account 50 returns 0, GL 70
        // against 40 returns 1, and GL 0 against -5 returns 2.
        BigDecimal balanceGlAbs = BusiUtil.nvl(balanceGl,BigDecimal.ZERO).abs();
        BigDecimal balanceAcctAbs = ((BigDecimal)BusiUtil.nvl(balanceAcct,BigDecimal.ZERO)).abs();
        if (balanceGlAbs.compareTo(balanceAcctAbs) == 0) {
            return "0";
        } else if (balanceGlAbs.compareTo(balanceAcctAbs) > 0) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * 获取总账对账相对应的科目
     *
     * @param glSystem
     * @return
     */
    public Set<String> getTotalCheckSubject(GlSystem glSystem) {
        // Returns null, which makes exe stop, when there is no code mapping or no product mapping
        // for total check. Throws MANAGER0048 when the system's company is not found, and
        // SERVICE0008 when a product mapping's total-check type has no code mapping.
        List<GlProdCodeMapping> glProdCodeMappings = glProdCodeMappingdao.selectAll(new GlProdCodeMapping());
        if (glProdCodeMappings.isEmpty()) {
            return null;
        }
        // groupingBy throws NullPointerException if any code mapping has a null total-check type;
        // the product-mapping grouping below has the same rule.
        Map<String, List<GlProdCodeMapping>> codeMappingMap = glProdCodeMappings.stream().
                collect(Collectors.groupingBy(GlProdCodeMapping::getTotalCheckType));
        //获取全部需总账对账的产品数据
        List<GlProdMapping> glProdMappings = prodService.fetchProdMappingForTotalCheck();
        if (Objects.isNull(glProdMappings) || glProdMappings.isEmpty()) {
            return null;
        }
        Map<String, GlProdAccounting> prodAccountingMapTmp = acMappingParamInitComponent.dealGlProdAccountingByprodTypeAndAccStatus();
        // The company supplies the CNY business unit used below to keep only that unit's
        // accounting parameters, which are then rekeyed as prodType--accountingStatus.
        // Collectors.toMap throws IllegalStateException if two kept parameters share that key.
        GlCompany glCompany = new GlCompany();
        glCompany.setCompany(glSystem.getCompany());
        GlCompany company = glCompanyDao.selectOne(glCompany);
        if (BusiUtil.isNull(company)) {
            throw Exceptions.createException("MANAGER0048", glCompany.getCompany());
        }
        //过滤得到所属法人本币业务单元的账务产品参数
        List<GlProdAccounting> glProdAccountingMaster = prodAccountingMapTmp.values().stream().filter(
                item -> BusiUtil.isEquals(company.getCnyBusinessUnit(), item.getBusinessUnit())
        ).collect(Collectors.toList());
        //重新初始化账务产品参数map prodType--accountingStatus
        Map<String, GlProdAccounting> prodAccountingMap = glProdAccountingMaster.stream().
                collect(Collectors.toMap(e -> e.getProdType() + "--" + e.getAccountingStatus(), e -> e));
        Set<String> prodSubjectList = new HashSet<>();
        //分组，可能存在多个产品类型对应同一对账类型
        Map<String, List<GlProdMapping>> prodMappingMap = glProdMappings.stream().
                collect(Collectors.groupingBy(GlProdMapping::getTotalCheckType));
        // Each total-check type pairs its code mappings with the product types mapped to it, and
        // both kinds of result land in one shared set, so duplicates across types collapse.
        for (Map.Entry<String, List<GlProdMapping>> entry : prodMappingMap.entrySet()) {
            if (!codeMappingMap.containsKey(entry.getKey())) {
                throw Exceptions.createException("SERVICE0008", entry.getKey());
            }
            TwoTuple<Map<String, List<String>>, List<String>> tuple = this.getProdAccountingModel(codeMappingMap.get(entry.getKey()), entry.getValue());
            Map<String, List<String>> prodAccountingModel = tuple.first;
            for (Map.Entry<String, List<String>> model : prodAccountingModel.entrySet()) {
                // A model key with no accounting parameter in the CNY business unit contributes
                // nothing. Otherwise each listed column name is looked up in the map
                // BeanUtil.beanToMap builds from the parameter, and each non-null value becomes
                // the GL code in the pair.
                GlProdAccounting glProdAccounting = prodAccountingMap.get(model.getKey());
                if (Objects.isNull(glProdAccounting)) {
                    continue;
                }
                Map glProdAccountMap = BeanUtil.beanToMap(glProdAccounting);
                model.getValue().stream().forEach(codeCol -> {
                    Object glCodeObj = glProdAccountMap.get(codeCol);
                    if (Objects.nonNull(glCodeObj)) {
                        prodSubjectList.add(glProdAccounting.getProdType() + "--" + glCodeObj);
                    }
                });

            }
            // Direct GL codes from code mappings without a column name are added whether or not
            // any accounting parameter exists for the product type.
            prodSubjectList.addAll(tuple.second);
        }
        return prodSubjectList;
    }


    /**
     * Crosses every code mapping of one total-check type with each distinct product type. A
     * mapping with a column name adds that name under key prodType--accountingStatus; one without
     * adds prodType--glCode straight to the second list. For example, mappings (status A, column
     * colX) and (no column, glCode 1001) with product types P1 and P2 give keys P1--A and P2--A,
     * each listing colX, plus P1--1001 and P2--1001.
     */
    private TwoTuple<Map<String, List<String>>, List<String>> getProdAccountingModel(List<GlProdCodeMapping> codeMappings, List<GlProdMapping> prodMappings) {
        Map<String, List<String>> modelMap = new HashMap<>();
        List<String> prodSubjectList = new ArrayList<>();
        // Grouping by product type and keeping the key set yields each product type once, in no
        // fixed order.
        Set<String> strings = prodMappings.stream().collect(Collectors.groupingBy(GlProdMapping::getProdType)).keySet();
        List<String> prodTypeList = strings.stream().collect(Collectors.toList());
        for (GlProdCodeMapping codeMapping : codeMappings) {
            for (String prodType : prodTypeList) {
                if (BusiUtil.isNotNull(codeMapping.getGlCodeCol())) {
                    String key = prodType + "--" + codeMapping.getAccountingStatus();
                    // Code mappings with the same accounting status append their columns to one
                    // list, so a key can carry several columns.
                    if (modelMap.containsKey(key)) {
                        List<String> codeCols = modelMap.get(key);
                        codeCols.add(codeMapping.getGlCodeCol());
                        modelMap.put(key, codeCols);
                    } else {
                        List<String> codeCols = new ArrayList<>();
                        codeCols.add(codeMapping.getGlCodeCol());
                        modelMap.put(key, codeCols);
                    }
                } else {
                    prodSubjectList.add(prodType + "--" + codeMapping.getGlCode());
                }
            }

        }
        return new TwoTuple<>(modelMap, prodSubjectList);
    }
}
