/*
 * Checks each transaction history record in a chunk against the intra account parameter table by
 * base account number. When the account has a parameter row, that row's last transaction date is
 * set to the system run date. When it has none, the record is copied into a new monitor record.
 * Both lists are filled across the whole chunk and written at the end by at most two batch calls,
 * an update and then an insert, and an empty list is not written.
 */
package com.dalnovex.accounting.job.glintra;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlIntraAcctMonitor;
import com.dalnovex.accounting.dbmodel.GlIntraAcctPara;
import com.dalnovex.accounting.engine.dao.impl.GlIntraAcctMonitorDao;
import com.dalnovex.accounting.engine.dao.impl.GlIntraAcctParaDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @ClassName:GlIntraAcctMonitorStep
 * @Description：自营戴账监控
 */
@Service("glIntraAcctMonitorStep")
public class GlIntraAcctMonitorStep extends BaseSegmentStep<BsGlTranHist,BsGlTranHist> {

    private static final Logger log = LoggerFactory.getLogger(GlIntraAcctMonitorStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private GlIntraAcctParaDao glIntraAcctParaDao;

    @Resource
    private GlIntraAcctMonitorDao glIntraAcctMonitorDao;


    @Override
    public void writeChunk(StepContext batchContext, List<BsGlTranHist> glTranHistList) {
        // A null chunk returns at once and nothing is written.
        if (BusiUtil.isNull(glTranHistList)){
            return;
        }
        List<GlIntraAcctPara> glIntraAcctParas = new ArrayList<>();
        List<GlIntraAcctMonitor> glIntraAcctMonitors = new ArrayList<>();
        for(BsGlTranHist glTranHist : glTranHistList){
            String baseAcctNo = glTranHist.getBaseAcctNo();
            // One lookup is made per record. If an account appears twice in a chunk, its parameter
            // row is added to the update list twice, both times with the same date.
            GlIntraAcctPara glIntraAcctPara = glIntraAcctParaDao.selectBaseAcctNo(baseAcctNo);
            if (BusiUtil.isNotNull(glIntraAcctPara)){
                // Every matched row in the chunk gets the run date, not the transaction's own
                // date.
                glIntraAcctPara.setLastTranDate(glStor.getGlSystem().getRunDate());
                glIntraAcctParas.add(glIntraAcctPara);
            }else{
                GlIntraAcctMonitor glIntraAcctMonitor = new GlIntraAcctMonitor();
                glIntraAcctMonitor.setSystemId(glTranHist.getSystemId());
                glIntraAcctMonitor.setBaseAcctNo(glTranHist.getBaseAcctNo());
                glIntraAcctMonitor.setTranDate(glTranHist.getTranDate());
                glIntraAcctMonitor.setTranAmt(glTranHist.getAmount());
                glIntraAcctMonitor.setNarrative(glTranHist.getNarrative());
                glIntraAcctMonitor.setSourceType(glTranHist.getSourceType());
                glIntraAcctMonitor.setBusiProd(glTranHist.getBusiProd());
                glIntraAcctMonitor.setProdType(glTranHist.getProdType());
                glIntraAcctMonitor.setBranch(glTranHist.getBranch());
                glIntraAcctMonitor.setCcy(glTranHist.getCcy());
                glIntraAcctMonitor.setIndexId(glTranHist.getIndexId());
                // The subject code is stored as the GL code, and the event type is stored as the
                // error description.
                glIntraAcctMonitor.setGlCode(glTranHist.getSubjectCode());
                glIntraAcctMonitor.setErrorDesc(glTranHist.getEventType());
                glIntraAcctMonitors.add(glIntraAcctMonitor);
            }
        }
        if (BusiUtil.isNotNull(glIntraAcctParas)){
            // "updateDate" names the update statement the DAO runs for the batch.
            glIntraAcctParaDao.updateAddBatch("updateDate",glIntraAcctParas);
        }
        if (BusiUtil.isNotNull(glIntraAcctMonitors)){
            glIntraAcctMonitorDao.insertAddBatch(glIntraAcctMonitors);
        }
    }
}
