/*
 * Reconciles per debit/credit totals from the "INP_SUM_POST_HIST" summary file against the
 * imported "INP_POST_HIST" entries for one system. exe hands both file types and the "systemId"
 * parameter to the base component, which supplies summary rows to isEqual. For each row, isEqual
 * queries the ledger sum with getSumAc and builds a BsMqCheck holding both counts and amounts plus
 * an equal flag.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsMqCheck;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.job.base.BaseBatchFileCheckComponent;
import com.dalnovex.accounting.model.AllFileCheck;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("inpPostCheckTotalCheckStep")
public class InpPostCheckTotalCheckStep extends BaseBatchFileCheckComponent {

    private static final Logger log = LoggerFactory.getLogger(InpPostCheckTotalCheckStep.class);
    @Resource
    private BsGlPostDao bsGlPostDao;

    /**
     * 传入业务编号
     *
     * @param batchContext 上下文
     */
    public void exe(NormalStepContext batchContext) {
        String systemId = (String) batchContext.getParam("systemId");
        exe(batchContext, "INP_SUM_POST_HIST", "INP_POST_HIST", systemId);
    }

    @Override
    public AllFileCheck getSumAc(Map<String, Object> map) {
        return bsGlPostDao.selectOne("selectInpPostForSum", map);
    }

    @Override
    public List<BsMqCheck> isEqual(List<AllFileCheck> allFileCheckPo, Date skipDate, Date runDate, String system) {
        List<BsMqCheck> bsMqChecks = new ArrayList<>();
        if (BusiUtil.isNotNull(allFileCheckPo)) {
            for (AllFileCheck allFileCheck : allFileCheckPo) {
                BigDecimal amount = allFileCheck.getAmount();
                // A null file amount counts as zero so the compareTo below works.
                if (BusiUtil.isNull(amount)) {
                    amount = BigDecimal.ZERO;
                }
                int num = allFileCheck.getNum();
                String crDr = allFileCheck.getCrDrInd();
                // Ledger filter: run date, the system as source module, data flag "INP" and this
                // row's debit/credit indicator.
                Map<String, Object> param = new HashMap<>();
                param.put("runDate", runDate);
                param.put("sourceModule", system);
                param.put("dataFlag", "INP");
                param.put("crDrInd", crDr);
                AllFileCheck allFile = getSumAc(param);
                // Without a ledger sum, the comparison runs against a count of 0 and an amount of
                // zero.
                int sum = 0;
                BsMqCheck bsMqCheckPo = new BsMqCheck();
                BigDecimal amountAll = BigDecimal.ZERO;
                if (!BusiUtil.isNull(allFile)) {
                    sum = allFile.getNum();
                    amountAll = allFile.getAmount();
                }
                bsMqCheckPo.setAcAmount(amountAll);
                bsMqCheckPo.setAcNum(sum);
                bsMqCheckPo.setAmount(amount);
                bsMqCheckPo.setNum(num);
                bsMqCheckPo.setChannel(system);
                bsMqCheckPo.setCrDrInd(crDr);
                // The check's transaction date is skipDate, while the ledger query used runDate.
                bsMqCheckPo.setTranDate(skipDate);
                bsMqCheckPo.setSeqNo(String.valueOf(GlSequences.getMqCheckSeq()));
                bsMqCheckPo.setHistType("POST");
                // compareTo ignores scale, so a file total of 10 rows and 100.00 against a ledger
                // total of 10 rows and 100.0 gives "Y"; 9 rows against 10 gives "N".
                if (num == sum && amount.compareTo(amountAll) == 0) {
                    bsMqCheckPo.setEqualFlag("Y");
                } else {
                    bsMqCheckPo.setEqualFlag("N");
                }
                bsMqChecks.add(bsMqCheckPo);
            }
        }
        return bsMqChecks;
    }
}
