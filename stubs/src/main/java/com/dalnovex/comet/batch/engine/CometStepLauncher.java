// Stand-in for the maker's batch engine: runs one segment, or one normal step. A normal step gets
// exe() once; a segment step goes to the first StepProcessor that supports it, else to the engine's
// DefaultStepProcessor. The reporter carries the attributes of the running segment (attrParam).
// The steps of one job run (the scheduler's jobId attribute) share their parameters: what a step's context holds at
// its end is handed on to the next step of the job, below the parameters that step is given.
package com.dalnovex.comet.batch.engine;

import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.api.IReporter;
import com.dalnovex.comet.batch.api.IStepLauncher;
import com.dalnovex.comet.batch.api.StepProcessor;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.holder.SpringContextHolder;
import com.dalnovex.comet.batch.model.ExecutionContext;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.sonic.executor.step.segment.SegmentRunningStep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CometStepLauncher implements IStepLauncher {

    private final List<StepProcessor> processors;
    private final DefaultStepProcessor defaultProcessor;
    private final Map<String, Map<String, Object>> jobParams = new ConcurrentHashMap<>();

    public CometStepLauncher(List<StepProcessor> processors, DefaultStepProcessor defaultProcessor) {
        this.processors = processors;
        this.defaultProcessor = defaultProcessor;
    }

    @Override
    public void run(StepContext stepContext) {
        SegmentRunningStep running = stepContext.getParam("segmentRunningStep");
        Map<String, Object> shared = running == null || !running.getAttributes().getAttributeMap().containsKey("jobId")
                ? new HashMap<>() : jobParams.computeIfAbsent(running.getJobId(), jobId -> new ConcurrentHashMap<>());
        shared.forEach(stepContext.getParamsMap()::putIfAbsent);
        launch(stepContext, running);
        shared.putAll(stepContext.getParamsMap());
    }

    @SuppressWarnings("unchecked")
    private void launch(StepContext stepContext, SegmentRunningStep running) {
        Object step = SpringContextHolder.getBean(stepContext.getStepName());
        if (step instanceof AbstractTStep) {
            ((AbstractTStep) step).exe(stepContext instanceof NormalStepContext
                    ? (NormalStepContext) stepContext : new NormalStepContext(stepContext));
            return;
        }
        if (!(step instanceof IBStep)) {
            throw new BatchException("no step named " + stepContext.getStepName());
        }
        IBStep bStep = (IBStep) step;
        StepProcessor processor = processors.stream().filter(p -> p != defaultProcessor && p.support(bStep, stepContext))
                .findFirst().orElse(defaultProcessor);
        HashMap<String, String> attrParam = running == null ? new HashMap<>() : new HashMap<>(running.getAttributes().getAttributeMap());
        processor.process(new Reporter(new Context(new Step(attrParam))), new ExecutionContext<>(stepContext, bStep));
    }

    private static final class Reporter implements IReporter {
        private final Context context;

        private Reporter(Context context) {
            this.context = context;
        }
    }

    private static final class Context {
        private final Step step;

        private Context(Step step) {
            this.step = step;
        }
    }

    private static final class Step {
        private final HashMap<String, String> attrParam;

        private Step(HashMap<String, String> attrParam) {
            this.attrParam = attrParam;
        }
    }
}
