/*
 * Deletes EOD transaction history loaded for a system on the run date, wherever an EOD_TRAN_HIST
 * file check for that system and date is still at end flag I. Each matching check becomes a
 * BsGlTranHist key of send system, transaction date and data flag EOD. That one list drives three
 * batch deletes: against the history table directly, then against the error-history and source
 * tables after conversion by the two mappers.
 */
package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.convert.BsGlTranHistToGlErrorTranHistConvert;
import com.dalnovex.accounting.convert.BsGlTranT24SourceToBsGlTranHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.fileaccess.dao.GlTranHistT24Dao;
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

/**
 * EOD历史流水，虚假交易更新
 *
 */
@Service("eodHistErrorDeleteStep")
public class EodHistErrorDeleteStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(EodHistErrorDeleteStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;

    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;
    
    @Resource
    private GlTranHistT24Dao glTranHistT24Dao;
    
    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        String systemId = (String) batchContext.getParam("systemId");
        Date runDate = glStor.getGlSystem().getRunDate();
        // The query template selects file checks for this system, run date and file type
        // EOD_TRAN_HIST that are still at end flag I.
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("EOD_TRAN_HIST");
        bsFileCheck.setTranDate(runDate);
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectBatchFileCheck", bsFileCheck);
        if (BusiUtil.isNotNull(bsFileCheckPos)) {
            List<BsGlTranHist> bsGlTranHists = new ArrayList<>();
            // The check row's system ID becomes the send system, and its tranDate becomes the
            // key's transaction date.
            for (BsFileCheck bsFileCheckPo : bsFileCheckPos) {
                // Only three fields are set on each key; the list is built once and reused for all
                // three deletes.
                BsGlTranHist  bsGlTranHist = new BsGlTranHist();
                bsGlTranHist.setSendSystem(bsFileCheckPo.getSystemId());
                bsGlTranHist.setTranDate(bsFileCheckPo.getTranDate());
                // The key carries data flag EOD, distinct from the INP flag BatchInpErrorStep uses
                // when it sums INP totals.
                bsGlTranHist.setDataFlag("EOD");
                bsGlTranHists.add(bsGlTranHist);
            }
            // 删除历史流水表
            bsGlTranHistDao.deleteAddBatch("delete", bsGlTranHists);
            //删除待处理错误流水表
            glErrorTranHistDao.deleteAddBatch("delete",BsGlTranHistToGlErrorTranHistConvert.INSTANCE.to(bsGlTranHists));
            //删除核心源表-历史流水
            glTranHistT24Dao.deleteAddBatch("delete",BsGlTranT24SourceToBsGlTranHistConvert.INSTANCE.from(bsGlTranHists));
        }
    }
}
