/*
 * Copies all file-check detail rows returned for an empty filter into a backup table, and then
 * clears them from the live table. Each backup row gets the system run date as its transaction
 * date. It runs once as a plain step, so the whole result set is held in memory at once.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.BsFileCheckDetailToBsFileCheckDetailBakConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetailBak;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailBakDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpFileCheckDetailStep")
public class BackUpFileCheckDetailStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BackUpFileCheckDetailStep.class);

    @Resource 
    private GlStor glStor;
    @Resource
    private BsFileCheckDetailBakDao bsFileCheckDetailBakDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    public void exe(NormalStepContext batchContext) {
        Date tranDate = glStor.getGlSystem().getRunDate();
        List<BsFileCheckDetail> bsFileCheckDetails = bsFileCheckDetailDao.selectAll(new BsFileCheckDetail());
        // A null or empty result skips both the backup insert and the delete, so nothing changes.
        if(BusiUtil.isNotNull(bsFileCheckDetails) && !bsFileCheckDetails.isEmpty()){
            List<BsFileCheckDetailBak> bsFileCheckDetailBakList = BsFileCheckDetailToBsFileCheckDetailBakConvert.INSTANCE.to(bsFileCheckDetails);
            // The run date is written into each backup row's transaction-date field.
            bsFileCheckDetailBakList.forEach(e->e.setTranDate(tranDate));
            bsFileCheckDetailBakDao.insertAddBatch(bsFileCheckDetailBakList);
            // The delete uses an empty criteria object, like the select above. It runs only after
            // the backup insert has returned.
            bsFileCheckDetailDao.delete(new BsFileCheckDetail());
        }
    }
}
