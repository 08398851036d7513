/*
 * Derives project rows and a total from the levy report's GL rows. beforePartition deletes the run
 * date's total row, getSegmentCondMap limits segments to GL rows of the levy report, and
 * beforeSegment loads the system settings. In SUM mode, genReport adds each GL row's base and levy
 * into the ALL-branch total. In any other mode, it caps the branch's relief at its levy and
 * replaces a row of that mode holding the relief and the remaining levy.
 */
package com.dalnovex.accounting.vat.service.vatCmptShare;

import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.vat.dao.impl.GlRptDraftHeaderDao;
import com.dalnovex.accounting.vat.service.VatRptSupport;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 公共建设征收报表(项目)两行：读总账行(GL)。DETAIL为投资激励及技术研发活动的减免，减免额 = min(征收额, 机构的减免税额度)，
 * 写项目行(金额为减免额，税额为减免后应纳额)；SUM将总账行的计征基数及征收额累加为报表合计行(机构ALL)
 */
@Service
public class VatCmptProjDataService {

    /**
     * 合计
     */
    public static final String MODE_SUM = "SUM";

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    /**
     * 删去会计日期的合计行，由SUM重新累加
     */
    public void beforePartition(PartitionContext partitionContext) {
        GlSystem glSystem = vatRptSupport.system(partitionContext);
        // Cleared before any segment runs because SUM mode only adds into this row; without it a
        // rerun would double the totals.
        glRptDraftHeaderDao.delete(GlRptDraftHeaderDao.header(VatRptSupport.LEVY_RPT_ID, glSystem.getRunDate(), MODE_SUM,
                VatRptSupport.TOTAL_BRANCH, null));
    }

    /**
     * 分段条件：公共建设征收报表的总账行
     */
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        map.put("rptId", VatRptSupport.LEVY_RPT_ID);
        map.put("draftType", "GL");
    }

    /**
     * 系统参数放入上下文(两种计算方式相同)
     */
    public void beforeSegment(StepContext stepContext, String mode) {
        vatRptSupport.system(stepContext);
    }

    /**
     * Processes a chunk of GL rows; the draft's own report id, date and currency form every key
     * written, and in modes other than SUM its branch as well, so each such output row matches one
     * GL row.
     */
    public void genReport(StepContext stepContext, List<GlRptDraftHeader> drafts, String mode) {
        for (GlRptDraftHeader draft : drafts) {
            if (MODE_SUM.equals(mode)) {
                GlRptDraftHeader total = GlRptDraftHeaderDao.header(draft.getRptId(), draft.getRptDate(), mode, VatRptSupport.TOTAL_BRANCH,
                        draft.getCcy());
                glRptDraftHeaderDao.add(GlRptDraftHeaderDao.row(total, null, draft.getAmount(), draft.getTaxAmt()));
                // SUM rows need no relief, so the rest of the loop is skipped.
                continue;
            }
            // The relief quota is the tax total of the branch's DETAIL rows in the relief report
            // on the same report date.
            BigDecimal[] quota = glRptDraftHeaderDao.sumOfBranch(VatRptSupport.REDT_RPT_ID, draft.getRptDate(), "DETAIL", draft.getBranch());
            // Relief is the quota capped at the levy and floored at zero: levy 70 with quota 50
            // gives 50, with quota 80 gives 70, and with quota -10 gives 0; no quota rows means no
            // relief.
            BigDecimal relief = quota == null ? BigDecimal.ZERO : quota[1].min(draft.getTaxAmt()).max(BigDecimal.ZERO);
            GlRptDraftHeader key = GlRptDraftHeaderDao.header(draft.getRptId(), draft.getRptDate(), mode, draft.getBranch(), draft.getCcy());
            // The amount holds the relief and the tax holds the levy left after it, e.g. 70 - 50 =
            // 20; replace overwrites any row from an earlier run.
            glRptDraftHeaderDao.replace(key, GlRptDraftHeaderDao.row(key, null, relief, draft.getTaxAmt().subtract(relief)));
        }
    }
}
