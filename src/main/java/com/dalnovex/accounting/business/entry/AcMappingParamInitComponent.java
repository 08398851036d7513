/*
 * Loads the accounting parameter tables through their DAOs and turns each result into a list or a
 * keyed lookup map for entry generation and checking. init() bundles four of them into one
 * AcMappingParamOutPut: no-generation rule expressions, subjects, product accounting parameters
 * and settle rules. The other public methods each run their own query on every call and keep
 * nothing between calls, so repeated calls read the tables again. Duplicate keys are handled two
 * ways: the Collectors.toMap loaders keep the first row read for a key, while the put loops keep
 * the last.
 */
package com.dalnovex.accounting.business.entry;

import com.dalnovex.accounting.dbmodel.GlAmountMapping;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlBusinessUnitInfo;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlNogenRule;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlProdCodeMapping;
import com.dalnovex.accounting.dbmodel.GlProdCodePostMapping;
import com.dalnovex.accounting.dbmodel.GlSettleRule;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.GlAmountMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitInfoDao;
import com.dalnovex.accounting.engine.dao.impl.GlNogenRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodeMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodePostMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.settle.dao.GlSettleRuleDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 会计映射参数加载组件
 */
@Component
public class AcMappingParamInitComponent {

    private static final Logger log = LoggerFactory.getLogger(AcMappingParamInitComponent.class);

    @Resource
    private GlFmBranchDao glFmBranchDao;
    @Resource
    private GlNogenRuleDao glNogenRuleDao;
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private GlProdAccountingDao glProdAccountingDao;
    @Resource
    private GlSettleRuleDao glSettleRuleDao;
    @Resource
    private GlAmountMappingDao glAmountMappingDao;
    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;
    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;
    @Resource
    private GlBusinessUnitInfoDao glBusinessUnitInfoDao;
    @Resource
    private GlProdCodeMappingDao glProdCodeMappingDao;
    @Resource
    private GlProdCodePostMappingDao glProdCodePostMappingDao;

    /**
     * 加载分录生成所用的映射参数
     *
     * @return 免生成规则、科目、账务产品核算参数与往来清算规则
     */
    public AcMappingParamOutPut init() {
        AcMappingParamOutPut params = new AcMappingParamOutPut();
        // An empty GlNogenRule is passed as the condition, so no field filters the query and every
        // rule row is read.
        List<GlNogenRule> rules = glNogenRuleDao.selectList(new GlNogenRule());
        // Only the expression text of each rule is kept, in query order; a duplicate expression
        // stays in the list twice.
        params.setNoGenRules(rules.stream().map(GlNogenRule::getRuleExp).collect(Collectors.toList()));
        // The subject map is shared with dealAcSubject, so a duplicate subject code keeps its
        // first row here too.
        params.setSubjectMap(dealAcSubject());
        for (GlProdAccounting accounting : glProdAccountingDao.selectList(new GlProdAccounting())) {
            // The key joins product type and accounting status with "|", for example type A and
            // status B give "A|B"; a repeated pair overwrites, so the last row read wins.
            // dealGlProdAccountingByprodTypeAndAccStatus builds the same lookup with "--" instead,
            // so keys from one map do not match the other.
            params.getProdAccountingMap().put(accounting.getProdType() + "|" + accounting.getAccountingStatus(), accounting);
        }
        for (GlSettleRule rule : glSettleRuleDao.selectList(new GlSettleRule())) {
            // Keyed as settle type "|" currency; as above, a repeated pair keeps the last rule
            // read.
            params.getSettleRuleMap().put(rule.getSettleType() + "|" + rule.getCcy(), rule);
        }
        return params;
    }

    /**
     * 加载科目
     *
     * @return 科目号到科目
     */
    public Map<String, GlSubject> dealAcSubject() {
        // The merge function (a, b) -> a keeps the first subject read for a repeated code instead
        // of throwing IllegalStateException, as toMap would without one.
        return glSubjectDao.selectList(new GlSubject()).stream()
                .collect(Collectors.toMap(GlSubject::getSubjectCode, subject -> subject, (a, b) -> a));
    }

    /**
     * 加载来源系统定义
     *
     * @return 来源系统到定义
     */
    public Map<String, GlSourceSystemDef> getGlSourceSystemDefMapping() {
        // Keyed by system id; a repeated id keeps the first definition read.
        return glSourceSystemDefDao.selectList(new GlSourceSystemDef()).stream()
                .collect(Collectors.toMap(GlSourceSystemDef::getSystemId, def -> def, (a, b) -> a));
    }

    /**
     * 加载来源系统定义(同getGlSourceSystemDefMapping)
     *
     * @return 来源系统到定义
     */
    public Map<String, GlSourceSystemDef> dealGlSourceSystemDefMapping() {
        // Delegates unchanged, so both methods return a freshly queried map.
        return getGlSourceSystemDefMapping();
    }

    /**
     * 加载金额类型映射
     *
     * @return 来源金额类型到映射
     */
    public Map<String, GlAmountMapping> dealGlAmountMapping() {
        // Keyed by source amount type; a repeated type keeps the first mapping read.
        return glAmountMappingDao.selectList(new GlAmountMapping()).stream()
                .collect(Collectors.toMap(GlAmountMapping::getSourceAmtType, mapping -> mapping, (a, b) -> a));
    }

    /**
     * 科目号对应的科目，不是科目时返回null
     */
    public GlSubject getAcSubjectStatusAct(String glCode) {
        // Only the subject code is set on the key object passed to selectByPrimaryKey, so the
        // lookup goes by subject code alone.
        GlSubject glSubject = new GlSubject();
        glSubject.setSubjectCode(glCode);
        return glSubjectDao.selectByPrimaryKey(glSubject);
    }

    /**
     * 加载机构参数
     *
     * @return 机构号到机构参数的映射，按机构号排序
     */
    public Map<String, GlFmBranch> dealGlBranch() {
        // The map keeps the order of the rows that selectAllBranch returns.
        List<GlFmBranch> branches = glFmBranchDao.selectAllBranch();
        Map<String, GlFmBranch> branchMap = new LinkedHashMap<>();
        for (GlFmBranch branch : branches) {
            // A repeated branch number replaces the value but keeps the position of its first
            // insertion, because LinkedHashMap does not reorder on re-put.
            branchMap.put(branch.getBranch(), branch);
        }
        log.debug("加载机构参数{}条", branchMap.size());
        return branchMap;
    }

    /**
     * 业务类别、折算类型的业务单元
     */
    public List<GlBusinessUnit> dealGlBusinessUnit1(String businessClass, String convertType) {
        // Both fields are copied into the query condition as given, including null values.
        GlBusinessUnit condition = new GlBusinessUnit();
        condition.setBusinessClass(businessClass);
        condition.setConvertType(convertType);
        return glBusinessUnitDao.selectList(condition);
    }

    /**
     * 加载业务单元明细
     *
     * @return 业务单元到其记账源币种的映射
     */
    public Map<String, List<String>> dealGlBusinessUnitInfo() {
        // LinkedHashMap keeps business units in the order they first appear in the query result.
        Map<String, List<String>> infoMap = new LinkedHashMap<>();
        for (GlBusinessUnitInfo info : glBusinessUnitInfoDao.selectList(new GlBusinessUnitInfo())) {
            // computeIfAbsent creates the currency list the first time a unit is seen; later rows
            // for the same unit append to it, so a unit with rows for two currencies maps to a
            // list of two, duplicates included.
            infoMap.computeIfAbsent(info.getBusinessUnit(), unit -> new ArrayList<>()).add(info.getSourceCcy());
        }
        return infoMap;
    }

    /**
     * 业务类别、折算类型且本位币为baseCcy的业务单元的明细(业务单元及其记账源币种)
     */
    public List<GlBusinessUnitInfo> dealToGlBusinessUnit(String businessClass, String convertType, String baseCcy) {
        // Runs one unit query and then one detail query per matching unit, so the number of
        // queries grows with the number of matching units.
        List<GlBusinessUnitInfo> infos = new ArrayList<>();
        for (GlBusinessUnit unit : dealGlBusinessUnit1(businessClass, convertType)) {
            // baseCcy is the receiver of equals, so it must not be null; a unit whose base
            // currency is null or different is skipped.
            if (baseCcy.equals(unit.getBaseCcy())) {
                GlBusinessUnitInfo condition = new GlBusinessUnitInfo();
                condition.setBusinessUnit(unit.getBusinessUnit());
                // Details of all matching units are appended into one flat list, unit after unit,
                // in query order.
                infos.addAll(glBusinessUnitInfoDao.selectList(condition));
            }
        }
        return infos;
    }

    /**
     * 加载账务产品核算参数
     *
     * @return 全部核算参数
     */
    public List<GlProdAccounting> dealGlProdAccountingBean() {
        // Unlike init(), returns the raw rows with no keying, so repeated product type and status
        // pairs are all kept.
        return glProdAccountingDao.selectList(new GlProdAccounting());
    }

    /**
     * 加载账务产品核算参数
     *
     * @return 产品类型--核算状态到核算参数
     */
    public Map<String, GlProdAccounting> dealGlProdAccountingByprodTypeAndAccStatus() {
        Map<String, GlProdAccounting> accountingMap = new LinkedHashMap<>();
        for (GlProdAccounting accounting : dealGlProdAccountingBean()) {
            // The key uses "--", for example type A and status B give "A--B"; a later row with the
            // same pair overwrites the earlier one.
            accountingMap.put(accounting.getProdType() + "--" + accounting.getAccountingStatus(), accounting);
        }
        return accountingMap;
    }

    /**
     * 加载总分核对科目映射
     *
     * @return 核算状态-金额类型-总分核对类型到映射
     */
    public Map<String, GlProdCodeMapping> dealGlProdCodeMapping() {
        // The key joins accounting status, amount type and total check type with "-", for example
        // B, X and Y give "B-X-Y"; a repeated key keeps the first row read.
        return glProdCodeMappingDao.selectList(new GlProdCodeMapping()).stream().collect(Collectors.toMap(
                item -> item.getAccountingStatus() + "-" + item.getAmtType() + "-" + item.getTotalCheckType(), item -> item, (a, b) -> a));
    }

    /**
     * 加载总分核对的业务产品与科目
     *
     * @return 业务产品-科目到映射
     */
    public Map<String, GlProdCodePostMapping> dealGlProdCodePostMappingMapByGlCodeAndBusi() {
        // Keyed as business product "-" subject code; a repeated pair keeps the first row read.
        return glProdCodePostMappingDao.selectList(new GlProdCodePostMapping()).stream().collect(Collectors.toMap(
                item -> item.getBusiProd() + "-" + item.getGlCode(), item -> item, (a, b) -> a));
    }
}
