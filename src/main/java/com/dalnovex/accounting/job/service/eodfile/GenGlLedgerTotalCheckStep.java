/*
 * Reconciles ledger totals one GlTotalCheck row at a time. The check date is the day before the
 * system's next run date. The same date is added to the segment query conditions as
 * lastNextRunDate. For each row, a task run id is formed, the earlier check records for that id,
 * branch and date are deleted in a separate transaction, and the row is then passed to the ledger
 * check service.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerTotalCheckDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.ledger.service.GenGlLedgerTotalCheckServiceImpl;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * @Description: 总账对平任务
 **/
@Service("genGlLedgerTotalCheckStep")
public class GenGlLedgerTotalCheckStep extends BaseSegmentStep<GlTotalCheck, GlTotalCheck> {

    @Resource
    private GenGlLedgerTotalCheckServiceImpl genGlLedgerTotalCheckService;
    @Resource
    private GlLedgerTotalCheckDao glLedgerTotalCheckDao;

    @Resource
    private PlatformTransactionManager transactionManager;

    @Override
    public void getSegmentCondMap(PartitionContext batchContext,Map<String,Object> cond){
        super.getSegmentCondMap(batchContext,cond);

        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date nextRunDate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);

        cond.put("lastNextRunDate", lastNextRunDate);
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlTotalCheck> chunks) {
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date nextRunDate = glSystem.getNextRunDate();
        //对平日期
        Date runDate = DateUtils.getLastDay(nextRunDate);
        for(GlTotalCheck op : chunks) {
            // Plain string concatenation with no separator, for example execution id "E1" and
            // index id "7" give "E17".
            String taskRunId = stepContext.getExeId()+op.getGlIndexId();
            // 在独立事务中清空此次任务对应的对平信息
            TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus txStatus = transactionManager.getTransaction(transactionDefinition);
            Map<String,Object> params = new HashMap<>(2);
            params.put("taskRunId",taskRunId);
            params.put("branch",op.getBranch());
            params.put("checkDate",runDate);
            try {
                glLedgerTotalCheckDao.delete("deleteByTaskRunId",params);
                transactionManager.commit(txStatus);
            } catch (Exception e) {
                // Rolls back only if the commit did not already complete the transaction, then
                // rethrows so the remaining rows of the chunk are not checked.
                if (!txStatus.isCompleted()) {
                    transactionManager.rollback(txStatus);
                }
                throw e;
            }
            //进行下一段的对平逻辑
            genGlLedgerTotalCheckService.ledgerCheck(op,taskRunId,runDate);
        }
    }
}
