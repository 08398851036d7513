/*
 * Marks each GlPost handed to writeChunk with status P and a fresh timestamp in microsecond
 * pattern, then saves it through the updPostStatus update.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @ClassName: UpdGlPostStatusStep
 * @Description: GlPost更改状态的step
 */
@Service("updGlPostStatusStep")
public class UpdGlPostStatusStep extends BaseSegmentStep<GlPost,GlPost> {

    private static final Logger log = LoggerFactory.getLogger(UpdGlPostStatusStep.class);

    @Resource
    private GlPostDao glPostDao;

    @Override
    public void writeChunk(StepContext batchContext, List<GlPost> glPostList) {
        // One update is issued per row, each with its own timestamp, so rows in the same chunk can
        // carry slightly different times.
        for (GlPost glPost : glPostList) {
            glPost.setStatus("P");
            glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glPostDao.update("updPostStatus",glPost);
        }
    }
}
