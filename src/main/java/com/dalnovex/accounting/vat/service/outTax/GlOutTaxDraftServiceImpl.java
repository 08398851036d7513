/*
 * Builds month-to-date out-tax drafts of a report, currency by currency, with one row per branch,
 * from sums returned by the tax-post query. beforePartition validates the report and stores its id
 * and the system settings. getSegmentCondMap passes the run date and month start, and
 * beforeSegment repeats the id and settings for each step context. writeChunk clears the
 * currency's drafts of the given type, queries the period's sums for that currency and inserts one
 * draft per returned branch, converting to base currency only in BASE mode. The BASE rows are what
 * the declaration service reads as its segment input.
 */
package com.dalnovex.accounting.vat.service.outTax;

import com.dalnovex.accounting.dbmodel.BsGlTaxPost;
import com.dalnovex.accounting.dbmodel.GlFmCurrency;
import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.vat.dao.impl.BsGlTaxPostDao;
import com.dalnovex.accounting.vat.dao.impl.GlRptDraftHeaderDao;
import com.dalnovex.accounting.vat.service.VatRptSupport;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 销项税申报底稿：按币种汇总本月初至会计日期的价税分离记录(bs_gl_tax_post)，每机构每币种一行
 * (金额为不含税销售额，税额为销项税额，借方冲销为负)。底稿类型OFF为原币金额，BASE为折本位币金额。
 */
@Service("glOutputTaxDraftService")
public class GlOutTaxDraftServiceImpl {

    /**
     * 折本位币的底稿类型
     */
    public static final String MODE_BASE = "BASE";
    /**
     * Context parameter name for the report id, shared with the declaration service in this
     * package so both steps read and write the same key.
     */
    static final String RPT_ID = "rptId";

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private BsGlTaxPostDao bsGlTaxPostDao;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    /**
     * 报表须已定义；报表编号及系统参数放入上下文
     */
    public void beforePartition(PartitionContext partitionContext, String rptId) {
        vatRptSupport.checkReport(rptId);
        partitionContext.setParam(RPT_ID, rptId);
        vatRptSupport.system(partitionContext);
    }

    /**
     * 分段条件：报表期间(本月初至会计日期)
     */
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        GlSystem glSystem = vatRptSupport.system(partitionContext);
        map.put("runDate", glSystem.getRunDate());
        map.put("rptStartDate", vatRptSupport.monthStart(glSystem.getRunDate()));
    }

    /**
     * 段内各批共用的报表编号及系统参数放入上下文(OFF、BASE相同)
     */
    public void beforeSegment(StepContext stepContext, String mode, String rptId) {
        stepContext.setParam(RPT_ID, rptId);
        vatRptSupport.system(stepContext);
    }

    /**
     * 每个币种重做其底稿：删去该类型该币种的原底稿，按机构写入新汇总
     */
    public void writeChunk(StepContext stepContext, List<GlFmCurrency> currencies, String mode) {
        GlSystem glSystem = vatRptSupport.system(stepContext);
        String rptId = stepContext.getParam(RPT_ID);
        for (GlFmCurrency currency : currencies) {
            // Deleting first is needed because rows are inserted, not replaced; with branch left
            // null the delete covers the whole currency, so branches that the new query no longer
            // returns keep no old row.
            glRptDraftHeaderDao.delete(GlRptDraftHeaderDao.header(rptId, glSystem.getRunDate(), mode, null, currency.getCcy()));
            Map<String, Object> condition = new HashMap<>();
            condition.put("ccy", currency.getCcy());
            // The period runs from the month start of the run date to the run date itself, e.g. a
            // run date of 17 December queries 1 to 17 December.
            condition.put("startDate", vatRptSupport.monthStart(glSystem.getRunDate()));
            condition.put("runDate", glSystem.getRunDate());
            // Each returned sum carries one branch, so the inner loop writes one draft per branch
            // that has posts for this currency in the period.
            List<BsGlTaxPost> sums = bsGlTaxPostDao.selectList("selectOutTaxOfCcy", condition);
            for (BsGlTaxPost sum : sums) {
                GlRptDraftHeader draft = GlRptDraftHeaderDao.header(rptId, glSystem.getRunDate(), mode, sum.getBranch(), currency.getCcy());
                // Amount and tax are converted separately with the same currency and system
                // settings; OFF mode keeps the original-currency figures unchanged.
                if (MODE_BASE.equals(mode)) {
                    draft.setAmount(vatRptSupport.toBase(currency.getCcy(), sum.getAmount(), glSystem));
                    draft.setTaxAmt(vatRptSupport.toBase(currency.getCcy(), sum.getTaxAmt(), glSystem));
                } else {
                    draft.setAmount(sum.getAmount());
                    draft.setTaxAmt(sum.getTaxAmt());
                }
                glRptDraftHeaderDao.insert(draft);
            }
        }
    }
}
