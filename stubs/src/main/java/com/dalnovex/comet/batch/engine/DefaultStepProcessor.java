// Stand-in for the maker's batch engine: processes a segment of a step that no other processor
// claims. beforeSegment, then each page of the segment written by writeChunk in its own transaction,
// then afterSegment.
package com.dalnovex.comet.batch.engine;

import com.dalnovex.comet.batch.AbstractRowNumStep;
import com.dalnovex.comet.batch.AbstractSegmentStep;
import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.api.ICometReader;
import com.dalnovex.comet.batch.api.IReporter;
import com.dalnovex.comet.batch.api.StepProcessor;
import com.dalnovex.comet.batch.model.ExecutionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.spring.batch.IBatchTxConfig;

import java.util.Iterator;
import java.util.List;

import org.springframework.transaction.support.TransactionTemplate;

public class DefaultStepProcessor<T, O> implements StepProcessor<T, O> {

    private final TransactionTemplate transactionTemplate;

    public DefaultStepProcessor(IBatchTxConfig batchTxConfig) {
        this.transactionTemplate = new TransactionTemplate(batchTxConfig.getDataSourceTransactionManager());
    }

    @Override
    public boolean support(IBStep<T, O> step, StepContext stepContext) {
        return true;
    }

    @Override
    public void process(IReporter reporter, ExecutionContext<T, O> ec) {
        ec.getbStep().beforeSegment(ec.getStepContext());
        processSegment(reader(ec), reporter, ec);
        ec.getbStep().afterSegment(ec.getStepContext());
    }

    @Override
    public void processSegment(ICometReader<O> reader, IReporter reporter, ExecutionContext<T, O> ec) {
        for (List<O> page = reader.read(); page != null; page = reader.read()) {
            List<O> chunk = page;
            transactionTemplate.executeWithoutResult(status -> ec.getbStep().writeChunk(ec.getStepContext(), chunk));
        }
    }

    @SuppressWarnings("unchecked")
    private ICometReader<O> reader(ExecutionContext<T, O> ec) {
        StepContext context = ec.getStepContext();
        IBStep<T, O> step = ec.getbStep();
        if (step instanceof AbstractSegmentStep) {
            AbstractSegmentStep<T, O> segmentStep = (AbstractSegmentStep<T, O>) step;
            Iterator<Segment> pages = segmentStep.getSubSegmentList(context).iterator();
            return () -> {
                while (pages.hasNext()) {
                    context.setSubSegment(pages.next());
                    List<O> page = (List<O>) segmentStep.getPageList(context);
                    if (page != null && !page.isEmpty()) {
                        return page;
                    }
                }
                return null;
            };
        }
        if (step instanceof AbstractRowNumStep) {
            AbstractRowNumStep<T, O> rowNumStep = (AbstractRowNumStep<T, O>) step;
            Segment segment = context.getSegment();
            long end = Long.parseLong(String.valueOf(segment.getSegmentEnd()));
            int pageSize = context.getRuntimeProperties().getPageSize();
            long[] offset = {Long.parseLong(String.valueOf(segment.getSegmentStart()))};
            return () -> {
                if (offset[0] > end) {
                    return null;
                }
                List<O> page = (List<O>) rowNumStep.getPageList(context, (int) offset[0]);
                offset[0] += pageSize;
                return page == null || page.isEmpty() ? null : page;
            };
        }
        return () -> null;
    }
}
