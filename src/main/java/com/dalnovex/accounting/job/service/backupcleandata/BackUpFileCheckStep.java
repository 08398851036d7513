/*
 * Copies all file-check rows returned for an empty filter into a backup table in one batch insert.
 * Unlike the detail step, the live rows are not deleted and no date is set on the backup copies.
 * It runs once as a plain step, so each run adds another copy of whatever rows are present.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.BsFileCheckToBsFileCheckBakConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckBak;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckBakDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpFileCheckStep")
public class BackUpFileCheckStep extends AbstractTStep{
    private static final Logger log = LoggerFactory.getLogger(BackUpFileCheckStep.class);

    @Resource private BsFileCheckDao bsFileCheckDao;
    @Resource private BsFileCheckBakDao bsFileCheckBakDao;

    public void exe(NormalStepContext batchContext) {
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectAll(new BsFileCheck());
        // When the select returns nothing, no insert is attempted.
        if(BusiUtil.isNotNull(bsFileCheckList)){
            // Each live row is converted into exactly one backup row, and the conversion is done
            // for the whole list in one call.
            List<BsFileCheckBak> bsFileCheckBakList = BsFileCheckToBsFileCheckBakConvert.INSTANCE.to(bsFileCheckList);
            bsFileCheckBakDao.insertAddBatch(bsFileCheckBakList);
        }
    }
}
