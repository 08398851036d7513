package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 备份科目余额核对数据
 *  将上一营业日的核对记录结转为当前营业日的记录：上日余额结转、当日余额清零、核对标志置为N
 */
@Service("backUpPostAcctCheckStep")
public class BackUpPostAcctCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BackUpPostAcctCheckStep.class);

    /**
     * Value written to the equal flag of every carried-forward record.
     */
    private static final String IS_NOT_EQUAL = "N";

    @Resource
    private BsSubjectBalanceCheckDao bsSubjectBalanceCheckDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private GlStor glStor;


    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date lastRunDate = glSystem.getLastRunDate();

        //全量缓存到内存
        Map<String, GlSubject> glSubjectImmutableMap = acMappingParamInitComponent.dealAcSubject();

        // The query example carries the last run date as its record date, so the select targets
        // the previous business day's rows.
        BsSubjectBalanceCheck bsSubjectBalanceCheck=new BsSubjectBalanceCheck();
        bsSubjectBalanceCheck.setRecordDate(lastRunDate);
        //查询上一营业日的核对数据
        List<BsSubjectBalanceCheck> bsSubjectBalanceCheckList = bsSubjectBalanceCheckDao.selectList(bsSubjectBalanceCheck) ;
        List<BsSubjectBalanceCheck> bsSubjectBalanceCheckListNew= new ArrayList<>();
        for(BsSubjectBalanceCheck theBsSubjectBalanceCheck:bsSubjectBalanceCheckList){
            //如果是 1月1日营业日，则将损益类科目上日余额置为0；否则上日余额=当日余额
            if (DateUtils.getYearFirstDate(runDate).equals(runDate)) {
                GlSubject glSubject = glSubjectImmutableMap.get(theBsSubjectBalanceCheck.getGlCode());
                // The null check sends codes absent from the subject map down the carry-forward
                // branch instead of failing.
                if (BusiUtil.isNotNull(glSubject) && (glSubject.getBsplType().equals("I") || glSubject.getBsplType().equals("E"))) {
                    theBsSubjectBalanceCheck.setAcLastLedgerBal(BigDecimal.ZERO);
                } else {
                    theBsSubjectBalanceCheck.setAcLastLedgerBal(theBsSubjectBalanceCheck.getAcLedgerBal());
                }
            } else {
                theBsSubjectBalanceCheck.setAcLastLedgerBal(theBsSubjectBalanceCheck.getAcLedgerBal());
            }

            // The same objects read for the last run date are changed and inserted again under the
            // run date. The previous day's rows in the table are not updated here.
            theBsSubjectBalanceCheck.setRecordDate(runDate);
            theBsSubjectBalanceCheck.setAcLedgerBal(BigDecimal.ZERO);
            theBsSubjectBalanceCheck.setEqualFlag(IS_NOT_EQUAL);

            bsSubjectBalanceCheckListNew.add(theBsSubjectBalanceCheck);
        }
        // Skips the batch insert when the previous day had no records.
        if (!bsSubjectBalanceCheckListNew.isEmpty()) {
            bsSubjectBalanceCheckDao.insertAddBatch(bsSubjectBalanceCheckListNew);
        }
    }
}
