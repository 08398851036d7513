/*
 * Pre-step that empties the business-situation unload data that the daily situation unload step
 * fills.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.unload.repository.GlUnloadSituationRepository;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service(value = "glUnloadSituationTruncStep")
public class GlUnloadSituationTruncStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GlUnloadSituationTruncStep.class);
    @Resource
    private GlUnloadSituationRepository glUnloadSituationRepository;

    @Override
    public void exe(NormalStepContext batchContext) {
        // Delegates wholly to truncUnloadData on the situation repository; nothing is taken from
        // the step context.
        glUnloadSituationRepository.truncUnloadData();
    }
}
