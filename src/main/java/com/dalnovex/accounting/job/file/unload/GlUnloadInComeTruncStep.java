/*
 * Pre-step that empties the income unload data shared by the daily and monthly income unload
 * steps.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.unload.repository.GlUnloadIncomeRepository;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service(value = "glUnloadInComeTruncStep")
public class GlUnloadInComeTruncStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GlUnloadInComeTruncStep.class);
    @Resource
    private GlUnloadIncomeRepository glUnloadIncomeRepository;

    @Override
    public void exe(NormalStepContext batchContext) {
        // Everything is delegated to truncUnloadData; the context argument goes unused.
        glUnloadIncomeRepository.truncUnloadData();
    }
}
