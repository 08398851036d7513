/*
 * Turns a report's base-currency out-tax drafts into declaration rows in one of two modes.
 * beforePartition checks the report, stores its id in the partition context and deletes the run
 * date's total row. getSegmentCondMap then limits the segment to that report's BASE drafts, and
 * beforeSegment copies the id and the system settings into each step context. writeChunk rounds
 * every draft and then works by mode: SUM adds it into the single ALL-branch total row, and any
 * other mode replaces one row per branch and currency, typed with the mode.
 */
package com.dalnovex.accounting.vat.service.outTax;

import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.vat.dao.impl.GlRptDraftHeaderDao;
import com.dalnovex.accounting.vat.service.VatRptSupport;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 销项税申报：读本位币底稿(BASE)，DETAIL按机构、币种写申报明细行，SUM累加为报表合计行(机构ALL)；
 * 金额按给定小数位四舍五入
 */
@Service("glOutTaxDeclareService")
public class GlOutTaxDeclareServiceImpl {

    /**
     * 申报合计
     */
    public static final String MODE_SUM = "SUM";

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    /**
     * 报表须已定义；删去会计日期的合计行，由SUM重新累加
     */
    public void beforePartition(PartitionContext partitionContext, String rptId) {
        vatRptSupport.checkReport(rptId);
        partitionContext.setParam(GlOutTaxDraftServiceImpl.RPT_ID, rptId);
        GlSystem glSystem = vatRptSupport.system(partitionContext);
        // The total row must be cleared here, once per partition, because SUM mode only adds into
        // it; a rerun on the same run date would otherwise count every draft twice.
        glRptDraftHeaderDao.delete(GlRptDraftHeaderDao.header(rptId, glSystem.getRunDate(), MODE_SUM, VatRptSupport.TOTAL_BRANCH, null));
    }

    /**
     * 分段条件：该报表的本位币底稿
     */
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // The report id is the one stored by beforePartition, so that call must come first.
        map.put("rptId", partitionContext.getParam(GlOutTaxDraftServiceImpl.RPT_ID));
        map.put("draftType", GlOutTaxDraftServiceImpl.MODE_BASE);
    }

    /**
     * 段内各批共用的报表编号及系统参数放入上下文(DETAIL、SUM相同)
     */
    public void beforeSegment(StepContext stepContext, String mode, String rptId) {
        stepContext.setParam(GlOutTaxDraftServiceImpl.RPT_ID, rptId);
        vatRptSupport.system(stepContext);
    }

    /**
     * SUM：底稿金额、税额累加到合计行；其他：每条底稿写同机构同币种的申报行(类型即mode)
     */
    public void writeChunk(StepContext stepContext, List<GlRptDraftHeader> drafts, String mode, int scale) {
        GlSystem glSystem = vatRptSupport.system(stepContext);
        for (GlRptDraftHeader draft : drafts) {
            // Each draft is rounded on its own before it is added, so a total is a sum of rounded
            // values: at scale 2, two drafts of 0.125 become 0.13 each and total 0.26, not 0.25.
            BigDecimal amount = draft.getAmount().setScale(scale, RoundingMode.HALF_UP);
            BigDecimal taxAmt = draft.getTaxAmt().setScale(scale, RoundingMode.HALF_UP);
            if (MODE_SUM.equals(mode)) {
                // The total key takes report and date from the draft and the currency from the
                // system base currency, since every draft read here is of the BASE type.
                GlRptDraftHeader total = GlRptDraftHeaderDao.header(draft.getRptId(), draft.getRptDate(), mode, VatRptSupport.TOTAL_BRANCH,
                        glSystem.getBaseCcy());
                glRptDraftHeaderDao.add(GlRptDraftHeaderDao.row(total, null, amount, taxAmt));
            } else {
                GlRptDraftHeader key = GlRptDraftHeaderDao.header(draft.getRptId(), draft.getRptDate(), mode, draft.getBranch(), draft.getCcy());
                // replace rather than add means rerunning DETAIL overwrites each branch and
                // currency row with the same rounded values instead of accumulating them.
                glRptDraftHeaderDao.replace(key, GlRptDraftHeaderDao.row(key, null, amount, taxAmt));
            }
        }
    }
}
