/*
 * A batch step for uploading received entry files, which passes the whole step context to the
 * shared upload component, so any file choice comes from that context or the component.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.InpFileUploadComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 *  分录接收文件上载
 *
 */
@Service("inpFileUploadStep")
public class InpFileUploadStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(InpFileUploadStep.class);

    @Resource
    private InpFileUploadComponent inpFileUploadComponent;

    public void exe(NormalStepContext batchContext) {
        inpFileUploadComponent.exe(batchContext);
    }
}
