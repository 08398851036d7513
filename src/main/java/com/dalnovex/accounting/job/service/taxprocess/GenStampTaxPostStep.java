/*
 * Batch step that hands both of its hooks directly to the stamp tax service, passing the same step
 * context through, so segment preparation and the generation of stamp tax postings and accounting
 * data are done entirely by that service.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.dbmodel.GlStampTaxSource;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.tax.api.StampTaxService;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("genStampTaxPostStep")
public class GenStampTaxPostStep extends BaseSegmentStep<GlStampTaxSource, GlStampTaxSource> {
    private static final Logger log = LoggerFactory.getLogger(GenStampTaxPostStep.class);

    @Resource
    private StampTaxService stampTaxService;

    /**
     * 分段前处理，交由印花税服务完成
     *
     * @param batchContext
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        stampTaxService.beforeSegment(batchContext);
    }

    /**
     * 生成印花税分录及账务信息
     *
     * @param batchContext
     * @param glStampTaxSources
     */
    @Override
    public void writeChunk(StepContext batchContext, List<GlStampTaxSource> glStampTaxSources) {
        // The chunk is passed unchanged, with no null or empty check here, so handling of those
        // cases lies with the service.
        stampTaxService.writeChunk(batchContext, glStampTaxSources);
    }
}
