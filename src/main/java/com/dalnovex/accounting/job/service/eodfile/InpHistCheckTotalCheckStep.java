/*
 * Reconciles the record count and total amount reported by a file summary against the totals of
 * INP records in the transaction-history table. exe passes the systemId to the base component's
 * exe together with the fixed summary and detail source names "INP_SUM_TRAN_HIST" and
 * "INP_TRAN_HIST". isEqual calls getSumAc for the table totals and returns a single BsMqCheck that
 * records both sides and an equality flag.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsMqCheck;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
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

/**
 * @summary InpHistCheckTotalCheckStep
 */
@Service("inpHistCheckTotalCheckStep")
public class InpHistCheckTotalCheckStep extends BaseBatchFileCheckComponent {

    private static final Logger log = LoggerFactory.getLogger(InpHistCheckTotalCheckStep.class);

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;

    public void exe(NormalStepContext batchContext) {
        String systemId = (String)batchContext.getParam("systemId");
        this.exe(batchContext,"INP_SUM_TRAN_HIST","INP_TRAN_HIST",systemId);
    }

    /**
     * 获取当前表的总入账数据
     * @param map 查询条件
     * @return AllFileCheck
     */
    @Override
    public AllFileCheck getSumAc(Map<String, Object> map) {
        return  bsGlTranHistDao.selectInpForSum(map);
    }

    /**
     * 获取信息判断两边入账是否一致
     * @param allFileCheckPo 文件汇总信息
     * @param skipDate 交易日期
     * @param runDate 运行日期
     * @param system 系统
     * @return 核对结果列表
     */
    @Override
    public List<BsMqCheck> isEqual(List<AllFileCheck> allFileCheckPo, Date skipDate, Date runDate, String system) {
        List<BsMqCheck> bsMqCheckList = new ArrayList<>();
        BsMqCheck bsMqCheckPo = new BsMqCheck();
        // Only the first summary entry is read. A null file amount counts as zero.
        BigDecimal amount = allFileCheckPo.get(0).getAmount();
        if (BusiUtil.isNull(amount)) {
            amount = BigDecimal.ZERO;
        }
        int num = allFileCheckPo.get(0).getNum();
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("sendSystem", system);
        param.put("dataFlag", "INP");
        // Table totals are filtered by runDate, sending system and data flag INP. If no result is
        // returned, both the count and the amount stay at zero.
        AllFileCheck allFile = getSumAc(param);
        int sum = 0;
        BigDecimal amountAll = BigDecimal.ZERO;
        if (!BusiUtil.isNull(allFile)) {
            sum = allFile.getNum();
            amountAll = allFile.getAmount();
            if (BusiUtil.isNull(amountAll)) {
                amountAll = BigDecimal.ZERO;
            }
        }
        bsMqCheckPo.setAcAmount(amountAll);
        bsMqCheckPo.setAcNum(sum);
        bsMqCheckPo.setAmount(amount);
        bsMqCheckPo.setNum(num);
        bsMqCheckPo.setChannel(system);
        bsMqCheckPo.setTranDate(skipDate);
        // Each check row gets a new sequence number from GlSequences and is typed as "TRAN".
        bsMqCheckPo.setSeqNo(String.valueOf(GlSequences.getMqCheckSeq()));
        bsMqCheckPo.setHistType("TRAN");
        // The flag is Y only when both the counts and the amounts match. compareTo ignores scale,
        // so 100.0 and 100.00 match. For example, a file with 5 records and 100.00 against a table
        // with 5 records and 100.0 gives Y, while a table with 4 records gives N.
        if (num == sum  && amount.compareTo(amountAll) == 0) {
            bsMqCheckPo.setEqualFlag("Y");
        } else {
            bsMqCheckPo.setEqualFlag("N");
        }
        bsMqCheckList.add(bsMqCheckPo);
        return bsMqCheckList;
    }

}
