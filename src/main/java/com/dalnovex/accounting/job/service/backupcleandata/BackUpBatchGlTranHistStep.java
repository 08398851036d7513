/*
 * Moves each chunk of transaction history records into a backup table. Each backup row is stamped
 * with the system run date from the shared store. The originals are then deleted by trade number,
 * and a null or empty chunk is skipped entirely.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.BsGlTranHistToBsGlTranHistBakConvert;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHistBak;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistBakDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpBatchGlTranHistStep")
public class BackUpBatchGlTranHistStep    extends BaseSegmentStep<BsGlTranHist, BsGlTranHist> {
    private static final Logger log = LoggerFactory.getLogger(BackUpBatchGlTranHistStep.class);

    @Resource private GlStor glStor;
    @Resource private BsGlTranHistDao bsGlTranHistDao;
    @Resource private BsGlTranHistBakDao bsGlTranHistBakDao;
    
    public void writeChunk(StepContext batchContext, List<BsGlTranHist> bsGlTranHists) {
        if (BusiUtil.isNull(bsGlTranHists)) {
            return;
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        // The whole chunk is converted in one call, and the run date is then set on every
        // resulting backup row.
        List<BsGlTranHistBak> bsGlTranHistBaks=BsGlTranHistToBsGlTranHistBakConvert.INSTANCE.to(bsGlTranHists);
        bsGlTranHistBaks.forEach(tran ->{
            tran.setBackupDate(runDate);
        });
        // The backup insert runs before the delete, so a failed insert leaves the source rows
        // untouched.
        bsGlTranHistBakDao.insertAddBatch(bsGlTranHistBaks);
        // The trade numbers of the chunk are collected and passed under "tradeNoList" to the
        // "deleteByTradeNo" statement in a single delete call.
        List<String> tradeNoList = bsGlTranHists.stream().map(BsGlTranHist::getTradeNo).collect(Collectors.toList());
        Map<String, Object> param = new HashMap<>(1);
        param.put("tradeNoList", tradeNoList);
        bsGlTranHistDao.delete("deleteByTradeNo", param);
    }
}
