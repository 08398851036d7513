package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.dbmodel.BsEodPostSumCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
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

/**
 * 科目余额流水汇总信息，虚假交易更新
 *
 */
@Service("eodPostSumDetailErrorDeleteStep")
public class EodPostSumDetailErrorDeleteStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(EodPostSumDetailErrorDeleteStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsEodPostSumCheckDao bsEodPostSumCheckDao;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        String systemId = (String) batchContext.getParam("systemId");
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("EOD_SUM_DETAIL_POST");
        bsFileCheck.setTranDate(runDate);
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectBatchFileCheck", bsFileCheck);
        if (BusiUtil.isNotNull(bsFileCheckPos)) {
            for (BsFileCheck theBsFileCheck : bsFileCheckPos) {
                //删除科目余额流水汇总信息
                BsEodPostSumCheck theBsEodPostSumCheck =new BsEodPostSumCheck();
                // The key takes the system ID and date from the selected file check row, not from
                // the step parameter or the run date read above.
                theBsEodPostSumCheck.setSystemId(theBsFileCheck.getSystemId());
                theBsEodPostSumCheck.setTranDate(theBsFileCheck.getTranDate());
                bsEodPostSumCheckDao.delete(theBsEodPostSumCheck);
            }
        }
    }
}
