/*
 * Re-checks the day's failed MQ reconciliation rows for one channel against INP totals recomputed
 * from the database, then writes the outcomes back. It reads the system dates from GlStor and
 * selects BsMqCheck rows with equalFlag N. For each row it sums either transaction history or
 * posting history, depending on histType. A row whose stored count and amount both match the
 * recomputed totals flips to Y, and its detail file check gets end flag I. Otherwise both the
 * detail and the summary file check get end flag E. All updates are collected first and sent as
 * two batch calls at the end.
 */
package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsMqCheck;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.BsMqCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.AllFileCheck;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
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
 * 贷账户流水，虚假交易更新
 *
 */
@Service("batchInpErrorStep")
public class BatchInpErrorStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(BatchInpErrorStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckdao;

    @Resource
    private BsMqCheckDao bsMqCheckDao;

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();  // 系统表
        Date nextRunDate = glSystem.getNextRunDate();  // 系统表-下次运行日期
        // The MQ-check query uses the day before the next run date, while the INP totals below are
        // queried with glSystem.getRunDate(); the two dates are read separately.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        String systemId = (String) batchContext.getParam("systemId");// 系统ID
        // 查询比对失败的交易记录
        BsMqCheck bsMqCheckPo = new BsMqCheck();
        bsMqCheckPo.setEqualFlag("N");
        bsMqCheckPo.setTranDate(runDate);
        bsMqCheckPo.setChannel(systemId);
        List<BsMqCheck> bsMqCheckPoList = bsMqCheckDao.selectList("selectList", bsMqCheckPo);

        List<BsMqCheck> bsMqCheckList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckList = new ArrayList<>();
        // Each failed row yields one updated BsMqCheck and one or two BsFileCheck records; an
        // empty result leaves both lists empty, so the guarded batch calls below do nothing.
        if (!bsMqCheckPoList.isEmpty()) {
            for (BsMqCheck bsMqCheck : bsMqCheckPoList) {
                BsFileCheck bsFileCheck = new BsFileCheck();
                BsFileCheck batchSumFileCheck = new BsFileCheck();
                Map<String, Object> param = new HashMap<>();
                param.put("runDate", glSystem.getRunDate());
                param.put("sendSystem", bsMqCheck.getChannel());
                param.put("dataFlag","INP");
                AllFileCheck allFile=new AllFileCheck();
                // POST totals are split by debit/credit indicator, so crDrInd is added to the
                // query only on that branch; a histType other than TRAN or POST leaves both file
                // types unset.
                if(bsMqCheck.getHistType().equals("TRAN")){
                    allFile =bsGlTranHistDao.selectInpForSum(param);
                    bsFileCheck.setFileType("INP_TRAN_HIST");
                    batchSumFileCheck.setFileType("INP_SUM_TRAN_HIST");
                }else if(bsMqCheck.getHistType().equals("POST")){
                    param.put("crDrInd",bsMqCheck.getCrDrInd());
                    allFile=(AllFileCheck)bsGlPostDao.selectOne("selectInpPostForSum",param);
                    bsFileCheck.setFileType("INP_POST_HIST");
                    batchSumFileCheck.setFileType("INP_SUM_POST_HIST");
                }
                // Count and amount default to zero when no totals row comes back, so a check
                // expecting 0 items and 0.00 then counts as matching.
                int sum = 0;
                BigDecimal amountAll = BigDecimal.ZERO;
                if(BusiUtil.isNotNull(allFile)){
                    sum = allFile.getNum();           // 实际数量
                    amountAll = allFile.getAmount();  // 实际发生额
                }
                // The recomputed totals are stored on the check row as acNum and acAmount next to
                // the expected num and amount, so the basis of the comparison stays visible after
                // the update.
                bsMqCheck.setAcAmount(amountAll);
                bsMqCheck.setAcNum(sum);
                bsMqCheck.setAmount(bsMqCheck.getAmount());
                bsMqCheck.setNum(bsMqCheck.getNum());
                bsFileCheck.setSystemId(bsMqCheck.getChannel());
                batchSumFileCheck.setSystemId(bsMqCheck.getChannel());
                bsFileCheck.setTranDate(runDate);
                batchSumFileCheck.setTranDate(runDate);
                // Amounts are compared with compareTo, which ignores scale: an expected 150.00
                // against a recomputed 150.0 counts as equal, where equals would not.
                if (bsMqCheck.getNum().intValue() == sum && bsMqCheck.getAmount().compareTo(amountAll) == 0) {
                    bsMqCheck.setEqualFlag("Y");
                    bsFileCheck.setEndFlag("I");
                } else {
                    bsMqCheck.setEqualFlag("N");
                    bsFileCheck.setEndFlag("E");
                    batchSumFileCheck.setEndFlag("E");
                    batchSumFileCheck.setEndDate(new Date());
                    bsFileCheckList.add(batchSumFileCheck);
                }
                bsFileCheck.setEndDate(new Date());
                bsMqCheckList.add(bsMqCheck);
                bsFileCheckList.add(bsFileCheck);
            }
        }
        // Each batch update runs only when something was collected.
        if (!bsMqCheckList.isEmpty()) {
            bsMqCheckDao.updateAddBatch("update", bsMqCheckList);
        }

        if (!bsFileCheckList.isEmpty()) {
            bsFileCheckdao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);
        }


    }
}
