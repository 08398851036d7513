/*
 * Copies every GlIntraAcct row into the GlIntraAcctHist table as a snapshot stamped with the
 * current run date. exe reads the run date from GlStor and hands it to backUpGlIntraAcct, which
 * selects, converts and batch-inserts the rows. The source rows are left in place.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlIntraAcctToGlIntraAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.dbmodel.GlIntraAcctHist;
import com.dalnovex.accounting.engine.dao.impl.GlIntraAcctHistDao;
import com.dalnovex.accounting.intra.glintra.dao.impl.GlIntraAcctDaoImpl;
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

@Service("backUpGlIntraAcctStep")
public class BackUpGlIntraAcctStep extends AbstractTStep {


    private static final Logger log = LoggerFactory.getLogger(BackUpGlIntraAcctStep.class);

    @Resource
    private GlIntraAcctDaoImpl glIntraAcctDao;

    @Resource
    private GlIntraAcctHistDao glIntraAcctHistDao;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {


        // The run date comes from the system record held by GlStor, not from the step context.
        Date runDate = glStor.getGlSystem().getRunDate();

        //do back-up
        backUpGlIntraAcct(runDate);
    }


    public void backUpGlIntraAcct(Date runDate){
        GlIntraAcct glIntraAcctIn=new GlIntraAcct();
        // A newly created GlIntraAcct with no fields set is the filter object handed to selectAll.
        List<GlIntraAcct> glIntraAccts = glIntraAcctDao.selectAll (glIntraAcctIn);
        // With no rows the method returns before building a list, so no batch insert is issued.
        if (BusiUtil.isNull ( glIntraAccts )) {
            return;
        }
        List<GlIntraAcctHist> glIntraAcctHistList = new ArrayList<> (  );
        for (GlIntraAcct glIntraAcct : glIntraAccts) {
            GlIntraAcctHist glIntraAcctHistPo = GlIntraAcctToGlIntraAcctHistConvert.INSTANCE.to ( glIntraAcct );
            // Every history row of one run gets the same backupDate, the run date passed in.
            glIntraAcctHistPo.setBackupDate(runDate);
            glIntraAcctHistList.add(glIntraAcctHistPo);
        }

        glIntraAcctHistDao.insertAddBatch(glIntraAcctHistList);

    }
}
