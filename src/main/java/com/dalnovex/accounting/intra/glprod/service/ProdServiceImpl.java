/*
 * Registers the next interest-capitalisation date for internal accounts. It reads the accounting
 * run date from GlStor, loads the accounts picked by the "selectNextCaptDue" statement for that
 * date, and moves each one forward from its last cycle date in three-month steps until the date is
 * not before the run date. It then writes that date back by internal key and logs how many
 * accounts it handled.
 */
package com.dalnovex.accounting.intra.glprod.service;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.intra.glintra.repository.GlIntraAcctRepository;
import com.dalnovex.accounting.intra.glprod.inter.IProdService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 自营账户产品服务：结息周期为季(3个月)，与结息处理一致
 */
@Service("iProdService")
public class ProdServiceImpl implements IProdService {

    private static final Logger log = LoggerFactory.getLogger(ProdServiceImpl.class);

    /**
     * Length of one capitalisation cycle in months, used both for the first step and for each
     * later step in the catch-up loop.
     */
    private static final int CYCLE_MONTHS = 3;

    @Resource
    private GlIntraAcctRepository glIntraAcctRepository;
    @Resource
    private GlStor glStor;

    @Override
    public void prodNextCaptService() {
        Date runDate = glStor.getGlSystem().getRunDate();
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        List<GlIntraAcct> accts = glIntraAcctRepository.selectList("selectNextCaptDue", param);
        for (GlIntraAcct acct : accts) {
            // When there is no last cycle date, the run date is the start, so the result is the
            // run date plus three months. Example: a last cycle date seven months before the run
            // date moves to four months before, then one month before, then two months after, and
            // the loop stops there.
            Date nextCycleDate = DateUtils.addMonths(BusiUtil.nvl(acct.getLastCycleDate(), runDate), CYCLE_MONTHS);
            // The test is strict, so a date that lands exactly on the run date is kept and not
            // pushed on by another cycle.
            while (nextCycleDate.before(runDate)) {
                nextCycleDate = DateUtils.addMonths(nextCycleDate, CYCLE_MONTHS);
            }
            // A new object carries only the internal key and the new date, so no other field read
            // from the selected row is passed to update.
            GlIntraAcct update = new GlIntraAcct();
            update.setInternalKey(acct.getInternalKey());
            update.setNextCycleDate(nextCycleDate);
            glIntraAcctRepository.update(update);
        }
        log.info("登记下一结息日{}户", accts.size());
    }
}
