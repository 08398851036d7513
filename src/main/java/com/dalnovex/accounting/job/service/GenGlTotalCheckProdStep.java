/*
 * Reconciles general-ledger account balances against product balances, branch by branch, for the
 * date derived from the system's next run date. beforeSegment first deletes existing
 * reconciliation rows for the segment's branch range and that date. writeChunk then calls
 * checkProd for each branch in the chunk; checkProd matches balances on branch, currency and GL
 * code and batch-inserts one row per nonzero difference. getTotalCheckSubject builds a separate
 * list of "prodType--glCode" strings by joining code mappings and product mappings on their check
 * type.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlProdCodeMapping;
import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTotalCheckProd;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodeMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodePostMappingDao;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckProdDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
 * 核对总账和产品 step
 *
 */
@Service(value = "genGlTotalCheckProdStep")
public class GenGlTotalCheckProdStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlStor glStor;
    @Resource
    private GlProdCodePostMappingDao glProdCodePostMappingDao;
    @Resource
    private GlTotalCheckProdDao glTotalCheckProdDao;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlProdCodeMappingDao glProdCodeMappingdao;
    @Resource
    private ProdService prodService;
    @Resource
    private GlProdAccountingDao glProdAccountingDao;


    private Logger logger = LoggerFactory.getLogger(GenGlTotalCheckProdStep.class);

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    /**
     * 删除本次执行范围的对账数据
     *
     * @param stepContext 上下文
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        super.beforeSegment(stepContext);

        // A system record passed as a step parameter takes precedence over the one from glStor;
        // writeChunk repeats this lookup, so both compute the same runDate and the delete covers
        // the day the inserts write.
        GlSystem glSystem = (GlSystem)stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if(BusiUtil.isNull(glSystem)){
            glSystem = glStor.getGlSystem();
        }
        // 系统当前处理日的前一日
        Date nextRunDate = glSystem.getNextRunDate();
        // The segment's start and end are passed as strings to bound the branch range of the
        // delete, which runs before any chunk is written for this segment.
        Date runDate = DateUtils.getLastDay(nextRunDate);

        // 系统对账（总账和产品之间），先删除本次机构范围内该日的对账数据
        glTotalCheckProdDao.deleteByBranch(String.valueOf(stepContext.getSegment().getSegmentStart()),
                String.valueOf(stepContext.getSegment().getSegmentEnd()), runDate);
    }

    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        // Each branch in the chunk is reconciled independently, with its own queries and its own
        // batch insert.
        GlSystem glSystem = (GlSystem)stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if(BusiUtil.isNull(glSystem)){
            glSystem = glStor.getGlSystem();
        }
        // 系统当前处理日的前一日
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);

        for (GlFmBranch glFmBranch : item) {
            checkProd(runDate, glFmBranch.getBranch());
        }
    }


    /**
     * 给机构下的gl_acct表和gl_prod_bal进行对账
     *
     * @param runDate 对账日期
     * @param branch 机构
     */
    public void checkProd(Date runDate, String branch) {
        // Both queries get this same parameter map, so GL and product balances come from the same
        // branch and date.
        Map<String, Object> map = new HashMap<>();
        map.put("runDate", runDate);
        map.put("branch", branch);

        //查询本次需对账GL_ACCT
        List<GlAcct> glAcctList = glAcctDao.selectList("selectForTotalCheckProd", map);
        // Only GL rows drive the comparison, so with no GL rows nothing is written for the branch,
        // even if product balances exist.
        if (Objects.isNull(glAcctList) || glAcctList.isEmpty()) {
            logger.warn("gl_acct has no data while checking gl_acct and gl_prod_bal...");
            return;
        }

        //查询本次需对账PROD_BAL
        List<GlProdBal> glProdBals = glProdBalDao.selectList("selectForTotalCheckProd", map);
        // With no product balances at all, every GL balance is compared against zero, just as a
        // single unmatched key is treated as a zero balance below.
        if (Objects.isNull(glProdBals) || glProdBals.isEmpty()) {
            logger.warn("gl_prod_bal has no data while checking gl_acct and gl_prod_bal...");
            glProdBals = new ArrayList<>();
        }
        //将需要对比的产品余额GL_PROD_BAL缓存
        Map<String, GlProdBal> glProdBalMap = new HashMap<>();
        for (GlProdBal glProdBal : glProdBals) {
            // The key is branch, currency and GL code joined with no separator: branch "001",
            // currency "CNY" and code "1001" give "001CNY1001". If two product rows share a key,
            // the later one replaces the earlier.
            String mapKey = glProdBal.getBranch().concat(glProdBal.getCcy()).concat(glProdBal.getGlCode());
            glProdBalMap.put(mapKey, glProdBal);
        }

        //1.	如果本科目明细余额-产品余额=0，不做处理
        //2.	如果产品余额表中没有该记录，则按产品余额0计算
        //遍历对需比对的GL_ACCT进行处理
        List<GlTotalCheckProd> glTotalCheckProdList = new ArrayList<>();
        for (GlAcct glAcct : glAcctList) {
            // Built the same way as the product-balance key, so lookups line up one to one.
            String key = glAcct.getBranch().concat(glAcct.getCcy()).concat(glAcct.getGlCode());

            //设置默认的产品余额的余额为0
            BigDecimal prodBal = BigDecimal.ZERO;

            //拿取产品余额GL_PROD_BAL中对应的数据，查不到使用默认的产品余额
            GlProdBal tmpProdBal = glProdBalMap.get(key);
            if (BusiUtil.isNotNull(tmpProdBal)) {
                prodBal = tmpProdBal.getActualBal();
            }

            //计算差额 = 本科目明细余额-产品余额
            BigDecimal diffAmount = glAcct.getActualBal().subtract(prodBal);

            //1.	如果本科目明细余额-产品余额=0，不做处理
            if (diffAmount.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            //不相等则处理一条对账记录数据
            GlTotalCheckProd glTotalCheckProd = new GlTotalCheckProd();

            //设置数据
            glTotalCheckProd.setBranch(glAcct.getBranch());
            glTotalCheckProd.setCcy(glAcct.getCcy());
            glTotalCheckProd.setGlCode(glAcct.getGlCode());
            glTotalCheckProd.setGlBalance(glAcct.getActualBal());
            glTotalCheckProd.setProdBalance(prodBal);
            glTotalCheckProd.setDiffAmount(diffAmount);
            glTotalCheckProd.setRunDate(runDate);
            glTotalCheckProdList.add(glTotalCheckProd);
        }
        // The list is never null here; the check only avoids an insert call when every balance
        // matched.
        if (BusiUtil.isNotNull(glTotalCheckProdList) && !glTotalCheckProdList.isEmpty()) {
            glTotalCheckProdDao.insertAddBatch(glTotalCheckProdList);
        }
    }

    /**
     * 获取需要对账的产品科目列表
     *
     * @return 需要对账的产品科目列表
     */
    public List<String> getTotalCheckSubject() {
        //查询会计科目映射表
        List<GlProdCodeMapping> glProdCodeMappings = glProdCodeMappingdao.selectAll(new GlProdCodeMapping());
        // Returns null rather than an empty list when no code mappings exist or no product
        // mappings are fetched, so callers must handle null.
        if (glProdCodeMappings.isEmpty()) return null;

        // Collectors.groupingBy throws on a null key, so every code mapping needs a non-null check
        // type.
        Map<String, List<GlProdCodeMapping>> codeMappingMap = glProdCodeMappings.stream().collect(Collectors.groupingBy(GlProdCodeMapping::getTotalCheckType));

        //查询产品配置表
        List<GlProdMapping> glProdMappings = prodService.fetchProdMappingForTotalCheck();
        if (Objects.isNull(glProdMappings) || glProdMappings.isEmpty()) return null;

        acMappingParamInitComponent.dealGlProdAccountingBean();
        List<String> prodSubjectList = new ArrayList<>();
        //通过对账类型分组
        Map<String, List<GlProdMapping>> prodMappingMap = glProdMappings.stream().collect(Collectors.groupingBy(GlProdMapping::getTotalCheckType));

        for (Map.Entry<String, List<GlProdMapping>> entry : prodMappingMap.entrySet()) {
            // Every product check type must have code mappings; if one does not, the whole call
            // fails with SERVICE0008 carrying that type, and no partial list is returned.
            if (!codeMappingMap.containsKey(entry.getKey())) {
                throw Exceptions.createException("SERVICE0008", entry.getKey());
            }
            TwoTuple<Map<String, List<String>>, List<String>> tuple = getProdAccountingModel(codeMappingMap.get(entry.getKey()), entry.getValue());

            Map<String, List<String>> prodAccountingModel = tuple.first;

            //有模板的科目处理
            for (Map.Entry<String, List<String>> model : prodAccountingModel.entrySet()) {
                // Keys come from getProdAccountingModel as prodType--accountingStatus, so
                // "LOAN--NORMAL" splits into prodType "LOAN" and status "NORMAL".
                String[] split = model.getKey().split("--");
                String prodType = split[0];
                String accountingStatus = split[1];
                GlProdAccounting accountingParam = new GlProdAccounting();
                accountingParam.setProdType(prodType);
                accountingParam.setAccountingStatus(accountingStatus);
                // The accounting record is found by product type and status; if none exists, that
                // key's column names are skipped.
                GlProdAccounting glProdAccounting = glProdAccountingDao.selectByPrimaryKey(accountingParam);
                if (Objects.isNull(glProdAccounting)) continue;
                // beanToMap lets each stored column name act as a property name: a column naming
                // property P whose value is "1001" adds "LOAN--1001", and a null value adds
                // nothing.
                Map glProdAccountMap = BeanUtil.beanToMap(glProdAccounting);
                model.getValue().stream().forEach((codeCol) -> {
                    Object glCodeObj = glProdAccountMap.get(codeCol);
                    if (Objects.nonNull(glCodeObj)) {
                        prodSubjectList.add(prodType + "--" + glCodeObj);
                    }
                });
            }
            //无模板科目处理
            prodSubjectList.addAll(tuple.second);
        }
        return prodSubjectList;
    }

    /**
     * 获取对账产品科目模板
     *
     * @param codeMappings 科目映射列表
     * @param prodMappings 产品映射列表
     * @return 产品对应的科目模板
     */
    private TwoTuple<Map<String, List<String>>, List<String>> getProdAccountingModel(List<GlProdCodeMapping> codeMappings, List<GlProdMapping> prodMappings) {
        // Every code mapping is paired with every distinct product type. A mapping with a column
        // name adds that name to the list under prodType--accountingStatus. A mapping without one
        // yields a literal prodType--glCode. Example: 2 product types and 3 mappings, 1 without a
        // column, give 2 literal strings plus column lists under up to 2 status keys per type.
        Map<String, List<String>> modelMap = new HashMap<>();
        List<String> prodSubjectList = new ArrayList<>();

        // Grouping by product type and keeping the key set removes duplicate types; the order
        // follows the map's key order and is not sorted.
        Set<String> strings = prodMappings.stream().collect(Collectors.groupingBy(GlProdMapping::getProdType)).keySet();
        List<String> prodTypeList = strings.stream().collect(Collectors.toList());
        for (GlProdCodeMapping codeMapping : codeMappings) {
            for (String prodType : prodTypeList) {
                if (BusiUtil.isNotNull(codeMapping.getGlCodeCol())) {
                    String key = prodType + "--" + codeMapping.getAccountingStatus();
                    // Column names repeat if several mappings share a status and column, and the
                    // list keeps them in mapping order; putting the list back stores the same list
                    // again.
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
