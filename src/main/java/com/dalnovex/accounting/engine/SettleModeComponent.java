/*
 * Rejects a transaction dated before the run date when the multi-settle mode is set and is not
 * "0", throwing SETTLE0001 with the record's sequence number and its formatted date.
 */
package com.dalnovex.accounting.engine;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import org.springframework.stereotype.Component;

/**
 * 清算模式校核
 */
@Component
public class SettleModeComponent {

    /**
     * 按系统间清算(清算模式非0)时，会计日期前的交易所在日已清算，不再接收
     *
     * @param bsGlTranHist 交易流水
     * @param glSystem     系统参数
     */
    public void checkSettleMode(BsGlTranHist bsGlTranHist, GlSystem glSystem) {
        // tranDate must be non-null when the mode applies. before is strict, so a record dated on
        // the run date passes, while one dated a day earlier is rejected.
        if (BusiUtil.isNotNull(glSystem.getMutiSettleMode()) && BusiUtil.isNotEquals(glSystem.getMutiSettleMode(), "0")
                && bsGlTranHist.getTranDate().before(glSystem.getRunDate())) {
            throw Exceptions.createException("SETTLE0001", bsGlTranHist.getGlSeqNo(), BusiUtil.convertDate2Str(bsGlTranHist.getTranDate()));
        }
    }
}
