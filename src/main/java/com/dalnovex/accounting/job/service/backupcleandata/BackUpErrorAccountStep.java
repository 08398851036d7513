/*
 * Archives error-account post details for the current run date. It selects the info records with
 * status "S" for that date, then gathers and deletes each one's detail rows. Finally, it writes
 * every gathered detail to the history table in one batch. It runs once as a plain step, not in
 * chunks, and takes the run date from the shared store. The info records themselves are only read,
 * not deleted or changed.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.glErrorAccountToHistConvert;
import com.dalnovex.accounting.dbmodel.GlErrorAccountPostDetail;
import com.dalnovex.accounting.dbmodel.GlErrorAccountPostHist;
import com.dalnovex.accounting.dbmodel.GlErrorAccountPostInfo;
import com.dalnovex.accounting.engine.dao.impl.GlErrorAccountPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorAccountPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorAccountPostInfoDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpErrorAccountStep")
public class BackUpErrorAccountStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BackUpErrorAccountStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private GlErrorAccountPostHistDao glErrorAccountPostHistDao;
    @Resource
    private GlErrorAccountPostInfoDao glErrorAccountPostInfoDao;
    @Resource
    private GlErrorAccountPostDetailDao glErrorAccountPostDetailDao;
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        GlErrorAccountPostInfo infoQuery = new GlErrorAccountPostInfo();
        infoQuery.setRunDate(runDate);
        // Only info records with this status and the current run date are picked; all others are
        // left alone.
        infoQuery.setStatus("S");
        List<GlErrorAccountPostInfo> glErrorAccountPostInfoList = glErrorAccountPostInfoDao.selectList(infoQuery);
        if(BusiUtil.isNotNull(glErrorAccountPostInfoList)){
            List<GlErrorAccountPostDetail> glErrorAccountPostDetailList = new ArrayList<>();
            for (GlErrorAccountPostInfo glErrorAccountPostInfo : glErrorAccountPostInfoList) {
                // The same criteria object, which has only the record id set, is used both for the
                // detail select and for the delete below.
                GlErrorAccountPostDetail glErrorAccountPostDetail = new GlErrorAccountPostDetail();
                glErrorAccountPostDetail.setRecordId(glErrorAccountPostInfo.getRecordId());
                List<GlErrorAccountPostDetail> glErrorAccountPostDetails = glErrorAccountPostDetailDao.selectList(glErrorAccountPostDetail);
                if(BusiUtil.isNotNull(glErrorAccountPostDetails)){
                    glErrorAccountPostDetailList.addAll(glErrorAccountPostDetails);
                }
                // Details are deleted inside the loop, before any history row is written. So a
                // failure in the final batch insert comes after all the deletes.
                glErrorAccountPostDetailDao.delete(glErrorAccountPostDetail);
            }
            // If none of the matched info records had details, nothing is written to history.
            if(BusiUtil.isNotNull(glErrorAccountPostDetailList)){
                List<GlErrorAccountPostHist> glErrorAccountPostHistList = glErrorAccountToHistConvert.INSTANCE.to(glErrorAccountPostDetailList);
                glErrorAccountPostHistDao.insertAddBatch(glErrorAccountPostHistList);
            }
        }
    }
}
