/*
 * Spring StepProcessor for steps extending AbstractBackupBStep. support selects those steps, and
 * process runs the step's dealSegmentData inside a new transaction from the injected
 * DataSourceTransactionManager. On success it commits; on failure it rolls back, logs the error
 * and rethrows it. processSegment has an empty body.
 */
package com.dalnovex.accounting.job.base.backup.processor;

import com.dalnovex.accounting.job.base.AbstractBackupBStep;
import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.api.ICometReader;
import com.dalnovex.comet.batch.api.IReporter;
import com.dalnovex.comet.batch.api.StepProcessor;
import com.dalnovex.comet.batch.model.ExecutionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.exception.UnknownException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 备份Step处理器
 */
public class BackupStepProcessor<T, O> implements StepProcessor<T, O> {
    private static final Logger log = LoggerFactory.getLogger(BackupStepProcessor.class);

    /**
     * REQUIRES_NEW suspends any surrounding transaction, so each segment commits or rolls back on
     * its own.
     */
    protected final TransactionDefinition defaultDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    @Autowired
    protected DataSourceTransactionManager dataSourceTransactionManager;

    @Override
    public boolean support(IBStep<T, O> step, StepContext stepContext) {
        return (step instanceof AbstractBackupBStep);
    }

    @Override
    public void process(IReporter reporter, ExecutionContext<T, O> ec) {
        // Opened before the try block, so a failure to begin the transaction propagates without a
        // rollback attempt.
        TransactionStatus transactionStatus = dataSourceTransactionManager.getTransaction(defaultDefinition);
        try {
            //在独立事务中处理分段数据
            IBStep<T, O> step = ec.getbStep();
            ((AbstractBackupBStep)step).dealSegmentData(reporter, ec);
            dataSourceTransactionManager.commit(transactionStatus);
        } catch (Exception e) {
            log.error("step exeId[{}] 线程 [{}] BackupStepProcessor.process 执行 [异常] :[{}] {}", ec.getStepContext().getExeId(), Thread.currentThread().getName(), e.getMessage(), e);
            // Rolls back first, then rethrows the original exception, unless the rollback itself
            // fails.
            rollback(transactionStatus,e);
            throw e;
        }
    }

    @Override
    public void processSegment(ICometReader<O> reader, IReporter reporter, ExecutionContext<T, O> ec) {

    }
    private void rollback(TransactionStatus transactionStatus,Throwable t){
        if (log.isInfoEnabled()) {
            log.info("Execute Batch step process roll back");
        }
        try {
            // Skips rollback when the status has already completed, for example after a failed
            // commit, because Spring rejects rolling back a completed transaction.
            if(transactionStatus !=null && !transactionStatus.isCompleted()){
                dataSourceTransactionManager.rollback(transactionStatus);
            }
        } catch (Exception e) {
            // Logs the original cause, then throws UnknownException wrapping the rollback error,
            // which replaces the original exception for the caller.
            log.error("step process error", t);
            throw new UnknownException("Do rollback has throwable", e);
        }
    }
}
