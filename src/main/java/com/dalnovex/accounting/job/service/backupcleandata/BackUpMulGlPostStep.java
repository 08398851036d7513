/*
 * Moves a chunk of many-to-many post detail records into their history table. Each record is
 * converted to a history record stamped with the current run date and given a sequence id if it
 * lacks one. The history records are batch inserted, and then the original records are batch
 * deleted.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.MulGlPostToMulGlPostHistConvert;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.dbmodel.MulGlPostHist;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 多对多明细  备份到历史表并删除原记录
 *
 */

@Service("backUpMulGlPostStep")
public class BackUpMulGlPostStep extends BaseSegmentStep<MulGlPost, MulGlPost> {
    private static final Logger log = LoggerFactory.getLogger(BackUpMulGlPostStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private MulGlPostHistDao mulGlPostHistDao;

    @Resource
    private MulGlPostDao mulGlPostDao;

    @Override
    public void writeChunk(StepContext batchContext, List<MulGlPost> mulGlPosts) {
        // A null or empty chunk writes nothing.
        if (BusiUtil.isNull(mulGlPosts)){
            return;
        }
        // The backup date here is the run date read from GlStor, not a date derived from the next
        // run date as in the group steps.
        Date runDate = glStor.getGlSystem().getRunDate();
        List<MulGlPostHist> mulGlPostHistList = MulGlPostToMulGlPostHistConvert.INSTANCE.to(mulGlPosts);
        mulGlPostHistList.forEach(x->{
            x.setBackupDate(runDate);
            // An id carried over by the conversion is kept. A new sequence value is drawn, one at
            // a time, only when the id is missing.
            if (BusiUtil.isNull(x.getGlIndexId())) {
                x.setGlIndexId(GlSequences.getMulGlPostHistSeq());
            }
        });
        // The insert precedes the delete, so records reach the history table before they leave the
        // source table.
        mulGlPostHistDao.insertAddBatch(mulGlPostHistList);
        mulGlPostDao.deleteAddBatch(mulGlPosts);
    }

}
