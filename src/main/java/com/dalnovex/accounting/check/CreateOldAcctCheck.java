/*
 * Rebuilds past check results for a date range from history tables. The date strings are parsed
 * first, then the check rows and both kinds of detail rows for ASCHECK and ODCHECK within the
 * range are deleted, and both checks are run again in history mode, stop-check first and overdraft
 * second. Deleting before regenerating keeps a rerun over the same dates from leaving the old and
 * the new rows side by side.
 */
package com.dalnovex.accounting.check;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckRelatedDetailDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 往日账务核对：以分录历史与账户历史重新生成核对日区间的暂停或未结单账户控制(ASCHECK)与账户透支检查(ODCHECK)，
 * 先删除区间内这两项核对的登记与明细
 */
@Service
public class CreateOldAcctCheck {

    private static final Logger log = LoggerFactory.getLogger(CreateOldAcctCheck.class);

    @Resource
    private AcctStopCheckBatch acctStopCheckBatch;
    @Resource
    private AcctOverdraftCheck acctOverdraftCheck;
    @Resource
    private GlCheckAcctDao glCheckAcctDao;
    @Resource
    private GlCheckPostDetailDao glCheckPostDetailDao;
    @Resource
    private GlCheckRelatedDetailDao glCheckRelatedDetailDao;
    @Resource
    private BranchService branchService;

    /**
     * @param start   开始日期yyyyMMdd，必输
     * @param end     结束日期yyyyMMdd，空时只核对开始日期
     * @param batchNo 批次号
     */
    public void exe(String start, String end, String batchNo) {
        Date startDate = BusiUtil.convertStr2Date(start);
        // The start date is required; when it cannot be parsed, an exception with code SERVICE0007
        // is thrown before anything is deleted.
        if (startDate == null) {
            throw Exceptions.createException("SERVICE0007", "startDate");
        }
        Date endDate = BusiUtil.convertStr2Date(end);
        log.info("批次[{}]重新生成{}至{}的账务核对", batchNo, start, end);
        List<String> checkNos = Arrays.asList(AcctStopCheckBatch.ASCHECK, AcctOverdraftCheck.ODCHECK);
        // The delete range ends at the start date when no end date is given, matching the single
        // day the checks then run.
        Date lastDate = endDate == null ? startDate : endDate;
        glCheckAcctDao.deleteByCheckNos(checkNos, startDate, lastDate);
        glCheckPostDetailDao.deleteByCheckNos(checkNos, startDate, lastDate);
        glCheckRelatedDetailDao.deleteByCheckNos(checkNos, startDate, lastDate);
        acctStopCheckBatch.amongDay(startDate, endDate, true);
        // The overdraft check receives every branch, because an empty GlFmBranch condition filters
        // none, whereas the stop check limits itself to the rule's hierarchy.
        acctOverdraftCheck.amongDay(startDate, endDate, true, branchService.list(new GlFmBranch()));
    }
}
