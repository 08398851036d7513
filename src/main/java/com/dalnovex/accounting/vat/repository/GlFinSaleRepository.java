/*
 * Supports the financial product transfer flow. It checks for pre-processing records on the run
 * date, sums them per currency, replaces the day's gl_fin_sale rows and reads year-to-date totals.
 * Every query gets a map built by param with branch and runDate keys. The existence checks take
 * the run date from the shared GlStor system record, and the other methods take their dates from
 * the caller.
 */
package com.dalnovex.accounting.vat.repository;

import com.dalnovex.accounting.dbmodel.GlFinSale;
import com.dalnovex.accounting.dbmodel.GlTaxAdjustStatistics;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.manager.GlStor;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 金融商品转让数据处理类：会计日期的金融商品转让价税分离预处理记录(bs_gl_tax_pre_post，科目为税务定义中
 * 后续处理标志S的科目)按机构、币种汇总为当日转让收益(gl_fin_sale)，再按年累计为申报期的期末可抵扣负差
 */
@Repository
public class GlFinSaleRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlFinSale";

    @Resource
    private GlStor glStor;

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 会计日期是否有金融商品转让的预处理记录
     */
    public boolean checkPostPreExitsForAll() {
        // Reuses the per-branch check with a null branch in the parameter map.
        return checkPostPreExitsFor(null);
    }

    /**
     * 机构在会计日期是否有金融商品转让的预处理记录
     */
    public boolean checkPostPreExitsFor(String branch) {
        Integer count = selectOne("countFinPrePost", param(branch, glStor.getGlSystem().getRunDate()));
        // A null count, meaning no row came back, reads as false, and so does zero.
        return count != null && count > 0;
    }

    /**
     * 机构当日各币种的转让收益(贷方减借方)
     */
    public List<GlFinSale> selectFinPrePostSum(String branch, Date runDate) {
        return selectList("selectFinPrePostSum", param(branch, runDate));
    }

    /**
     * 重新登记机构当日的转让收益
     */
    public void replaceDaySale(String branch, Date runDate, List<GlFinSale> sales) {
        GlFinSale example = new GlFinSale();
        example.setBranch(branch);
        example.setTranDate(runDate);
        // Deleting first means a rerun for the same branch and day replaces its rows instead of
        // adding a second set. The old rows are removed even when sales is empty.
        delete(example);
        insertAddBatch(sales);
    }

    /**
     * 年初至会计日期各机构(summary为真时为其核算机构)、币种的转让收益合计，为负的是期末可抵扣负差，否则为0
     */
    public List<GlTaxAdjustStatistics> selectYearDeductible(Date yearFirstDate, Date runDate, boolean summary) {
        // The map starts from param with a null branch, and yearFirstDate and summary are then
        // added for the statement.
        Map<String, Object> param = param(null, runDate);
        param.put("yearFirstDate", yearFirstDate);
        param.put("summary", summary);
        return selectList("selectYearDeductible", param);
    }

    private static Map<String, Object> param(String branch, Date runDate) {
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("runDate", runDate);
        return param;
    }
}
