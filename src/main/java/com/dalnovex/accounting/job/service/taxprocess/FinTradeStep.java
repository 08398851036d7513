/*
 * Creates fixed financial-trade transfer entries once per batch run. It sets the system run date
 * to the day before the next run date and loads the transfer types registered under this class's
 * simple name. For each type whose next transfer date has been reached, it passes the type, the
 * system record and a parameter map to glTransferEntry. Every entry in one run shares the
 * reference built from the run date.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("finTradeStep")
public class FinTradeStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(FinTradeStep.class);

    @Resource
    private GlStor glstor;

    @Resource
    private GlTransferTypeDao glTransferTypeDao;

    @Resource
    private GlTransferService glTransferService;

    @Override
    public void exe(NormalStepContext normalStepContext) {

        GlSystem glSystem = glstor.getGlSystem();

        //设置跑批日期为下一运行日期的前一天
        Date nextRunbate = glSystem.getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunbate);
        // This overwrites the run date on the GlSystem object returned by glstor, and runDate
        // below is read back from it, so the due-date check and dealDate both use the adjusted
        // day.
        glSystem.setRunDate(lastNextRunDate);

        Date runDate = glSystem.getRunDate();
        String runDateStr = BusiUtil.convertDateStr(runDate);

        //获取当前步骤对应的glTransferTypeList
        List<GlTransferType> glTransferTypelist = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());

        if (BusiUtil.isNull(glTransferTypelist)) {
            return;
        }

        //生产固定的流水，ReferenceNo 结合系统日期生成GLCODETRANSFER20191125
        for (GlTransferType glTransferType : glTransferTypelist) {

            //跑批日期早于nextTransferDate时不做处理
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }

            String reference = "GLCODETRANSFER" + runDateStr;
            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference);
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd", "blue");
            otherParam.put("dealDate", glSystem.getRunDate());
            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
        }
    }
}
