/*
 * Moves each chunk of GlTranHist rows into GlTranHistBak, stamping every copy with the system run
 * date, and then deletes the source rows by primary key.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlTranHistToGlTranHistBakConvert;
import com.dalnovex.accounting.dbmodel.GlTranHist;
import com.dalnovex.accounting.dbmodel.GlTranHistBak;
import com.dalnovex.accounting.engine.dao.impl.GlTranHistBakDao;
import com.dalnovex.accounting.engine.dao.impl.GlTranHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpGlTranHistStep")
public class BackUpGlTranHistStep extends BaseSegmentStep<GlTranHist, GlTranHist> {


    private static final Logger log = LoggerFactory.getLogger(BackUpGlTranHistStep.class);


    @Resource
    private GlTranHistDao glTranHistDao;
    @Resource
    private GlTranHistBakDao glTranHistBakDao;
    @Resource
    private GlStor glStor;


    @Override
    public void writeChunk(StepContext batchContext, List<GlTranHist> glTranHists) {
        // A null or empty chunk is skipped, so neither the insert nor the delete runs.
        if (BusiUtil.isNotNull(glTranHists)) {
            // The run date is read from GlStor once per chunk and shared by all copies in it.
            Date runDate = glStor.getGlSystem().getRunDate();
            List<GlTranHistBak> glTranHistBakList = new ArrayList<>();

            for (GlTranHist glTranHist : glTranHists) {
                GlTranHistBak glTranHistBakPo = GlTranHistToGlTranHistBakConvert.INSTANCE.to(glTranHist);
                glTranHistBakPo.setBackupDate(runDate);
                glTranHistBakList.add(glTranHistBakPo);
            }

            glTranHistBakDao.insertAddBatch(glTranHistBakList);
            // Deletion comes after the backup insert and uses the original chunk list, so each
            // deleted row has a copy written before it.
            glTranHistDao.deleteAddBatch("deleteByPrimaryKey", glTranHists);

        }
    }
}
