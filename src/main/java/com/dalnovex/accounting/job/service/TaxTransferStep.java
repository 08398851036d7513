/*
 * Reposts scheduled GL transfers for each transfer type whose current period contains the system
 * business date. For every type returned by the flag query where lastTransferDate <= runDate <
 * nextTransferDate, its earlier transfer log rows are looked up by the type's sequence number and
 * deleted. A new transfer entry is then raised through GlTransferService, with the first log's
 * reference and the last transfer date as the deal date. Types with no log rows are skipped.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferLog;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("taxTransferStep")
public class TaxTransferStep extends AbstractTStep{
	
	private static final Logger log = LoggerFactory.getLogger(TaxTransferStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;

    @Autowired
    private GlTransferService glTransferService;

    @Resource
    private GlTransferLogDao glTransfefLogDao;
    @Resource
    private GlStor glStor;

    public void exe(NormalStepContext normalStepContext) {
        // The business date comes from glSystemDao, and the same GlSystem object is passed on to
        // the transfer service.
        GlSystem glSystem = glSystemDao.getDate();
        //系统当前业务日期
        Date runDate = glSystem.getRunDate();

        List<GlTransferType> glTransferTypes = glTransferTypeDao.getTransferTypeByFlag();
        if (BusiUtil.isNull(glTransferTypes)) { return; }
        for (GlTransferType glTransferType : glTransferTypes) {
            //上次转账日期
            Date lastDate = glTransferType.getLastTransferDate();
            //下次转账日期
            Date nextDate = glTransferType.getNextTransferDate();
            //系统当前业务日期>=上次转账日期  &&  系统当前业务日期<下次转账日期
            if (runDate.compareTo(lastDate) >= 0 && runDate.compareTo(nextDate) < 0) {
                // Example: last 03-01, next 04-01 and a run date of 03-15 qualify, but a run date
                // of 04-01 does not, since the upper bound is exclusive. The sequence number is
                // turned into a String for the lookup.
                List<GlTransferLog> glTransferLogs = glTransfefLogDao.getTransferInfo(glTransferType.getSeqNo() + "");
                if (BusiUtil.isNull(glTransferLogs)) { continue; }
                // The reference is read before the logs are deleted, so the new entry can reuse
                // it.
                String reference = glTransferLogs.get(0).getReference();
                //删除历史转账日志
                glTransfefLogDao.deleteAddBatch("delete", glTransferLogs);
                Map<String, Object> otherParam = new HashMap<>();
                otherParam.put("reference", reference);
                otherParam.put("narrative", glTransferType.getTransferDesc());
                // The entry is marked "blue" and dated at the last transfer date rather than the
                // run date.
                otherParam.put("redBlueInd", "blue");
                otherParam.put("dealDate", lastDate);
                glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);
            }
        }
    }
}
