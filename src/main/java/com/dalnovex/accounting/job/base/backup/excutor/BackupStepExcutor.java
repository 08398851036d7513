/*
 * Runs one segment of a batch step. It sets MDC logging parameters, builds a StepContext from the
 * segment and attaches the segment to it, then resolves the step bean by step name. If the bean is
 * an IBStep it runs the pre-segment hook, then hands the context to the IStepLauncher bean. A
 * CheckExecutableException becomes a ConfirmOnErrorException and a duplicate failure returns null.
 * Other failures are logged and rethrown. MDC is cleared in every path.
 */
package com.dalnovex.accounting.job.base.backup.excutor;

import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.api.IStep;
import com.dalnovex.comet.batch.api.IStepLauncher;
import com.dalnovex.comet.batch.exception.BatchDuplicateException;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.exception.CheckExecutableException;
import com.dalnovex.comet.batch.holder.SpringContextHolder;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.sonic.common.SegmentBatchFactory;
import com.dalnovex.sonic.executor.api.ReportCompleted;
import com.dalnovex.sonic.executor.api.model.Attributes;
import com.dalnovex.sonic.executor.exception.ConfirmOnErrorException;
import com.dalnovex.sonic.executor.step.StepResult;
import com.dalnovex.sonic.executor.step.segment.SegmentRunningStep;
import com.dalnovex.sonic.executor.step.segment.SegmentStepExecutor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class BackupStepExcutor implements SegmentStepExecutor {
    private static Logger log = LoggerFactory.getLogger(BackupStepExcutor.class);
    /**
     * Parameter key under which the running segment is stored in the StepContext, so the launched
     * step can read its attributes.
     */
    public static final String SEGMENT_RUNNING_STEP = "segmentRunningStep";
    public static final int PAGE_SIZE = 1000;
    public static final String STEP_NAME = "stepName";

    @Override
    public ReportCompleted execute(SegmentRunningStep segmentRunningStep) {
        try {
            //设置MDC参数
            SegmentBatchFactory.setSegMdcParam(segmentRunningStep);
            //构造分段执行的StepContext
            StepContext stepContext = SegmentBatchFactory.buildSegmentSepContext(segmentRunningStep);
            stepContext.setParam(SEGMENT_RUNNING_STEP, segmentRunningStep);
            log.info("执行分段-执行入口:[{}]", stepContext);
            //参数列表
            Attributes attributes = segmentRunningStep.getAttributes();
            Map<String, String> parameters = attributes.getAttributeMap();
            log.info("执行分段-执行开始:[{}]", parameters);
            //初始化任务【根据任务名称获取执行类】
            IStep stepObj = SpringContextHolder.getBean(stepContext.getStepName());
            // A null lookup fails here with BatchException rather than with a NullPointerException
            // later in the launcher.
            if (stepObj == null) {
                log.error("执行分段-StepName[{}] bean is not exist!!", stepContext.getStepName());
                throw new BatchException("bean is not exist!!");
            }
            //执行分段任务的前置
            if (stepObj instanceof IBStep) {
                ((IBStep) stepObj).beforeSegmentExecute(stepContext);
            }
            // The launcher is resolved by type on each call, and run executes the whole step for
            // this segment synchronously.
            IStepLauncher stepLauncher = SpringContextHolder.getBean(IStepLauncher.class);
            stepLauncher.run(stepContext);
        } catch (CheckExecutableException e) {
            // catch到返回错误码CONFIRM_ON_ERROR 的异常，这种情况会由人工确认后由UI侧发起step的执行
            throw new ConfirmOnErrorException(e);
        } catch (Exception e) {
            //检查是否唯一约束重复，如果是则忽略异常
            if (e instanceof BatchDuplicateException) {
                // A duplicate failure is treated as already processed. It returns null instead of
                // SUCCESS_BLANK and is not logged as an error.
                return null;
            }
            // Re-applies the segment's MDC values so the error line carries them even if the
            // launched step changed or cleared MDC.
            SegmentBatchFactory.setSegMdcParam(segmentRunningStep);
            log.error("分段执行JOB执行异常:[{}]-[{}]", e.getMessage(), e);
            //异常处理
            MDC.clear();
            throw e;
        } finally {
            // 清理一下
            MDC.clear();
        }
        // Reached only when the launcher returns normally.
        log.info("执行分段-执行结束!");
        return StepResult.SUCCESS_BLANK;
    }
}
