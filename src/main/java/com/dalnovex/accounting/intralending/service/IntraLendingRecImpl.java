/*
 * Marks internal lendings as recovered. It loads every lending with status "A" and, for each one
 * that has reached maturity, sets status "C" and records the run date as the recovery date.
 * Because accrual also only selects status "A", running this step before accrual on a maturity
 * date means that day is not accrued.
 */
package com.dalnovex.accounting.intralending.service;

import com.dalnovex.accounting.dbmodel.GlIntraLending;
import com.dalnovex.accounting.engine.dao.impl.GlIntraLendingDao;
import com.dalnovex.accounting.intralending.api.IntraLendingRec;
import com.dalnovex.accounting.manager.GlStor;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 内部资金拆借到期收回：到期的存续拆借置为已收回(状态C)并记收回日期
 */
@Service
public class IntraLendingRecImpl implements IntraLendingRec {

    @Resource
    private GlIntraLendingDao glIntraLendingDao;
    @Resource
    private GlStor glStor;

    @Override
    public void execute() {
        Date runDate = glStor.getGlSystem().getRunDate();
        GlIntraLending condition = new GlIntraLending();
        condition.setStatus("A");
        for (GlIntraLending lending : glIntraLendingDao.selectList(condition)) {
            // "Not after" makes the maturity day itself count as due, as well as any earlier
            // maturity left over from past runs.
            if (!lending.getMaturityDate().after(runDate)) {
                lending.setStatus("C");
                lending.setRecDate(runDate);
                glIntraLendingDao.update(lending);
            }
        }
    }
}
