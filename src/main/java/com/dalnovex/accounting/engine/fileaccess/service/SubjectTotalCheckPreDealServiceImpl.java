/*
 * Clears subject total check results for a run date before the files are parsed again. The source,
 * error and sum tables are cleared one system at a time, each matched on system id and transaction
 * date. The check table is cleared by record date alone.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceError;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSum;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSourceDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSumDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectTotalCheckPreDealService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 合计余额表对账文件重新解析前的数据清理：按来源系统与日期删除
 */
@Service
public class SubjectTotalCheckPreDealServiceImpl implements SubjectTotalCheckPreDealService {

    @Resource
    private BsSubjectBalanceSourceDao bsSubjectBalanceSourceDao;
    @Resource
    private BsSubjectBalanceErrorDao bsSubjectBalanceErrorDao;
    @Resource
    private BsSubjectBalanceSumDao bsSubjectBalanceSumDao;
    @Resource
    private BsSubjectBalanceCheckDao bsSubjectBalanceCheckDao;

    @Override
    public void deleteSource(Date runDate, List<String> systemList) {
        // One delete per system. An empty list leaves the table as it is.
        for (String systemId : systemList) {
            BsSubjectBalanceSource example = new BsSubjectBalanceSource();
            example.setSystemId(systemId);
            example.setTranDate(runDate);
            bsSubjectBalanceSourceDao.delete(example);
        }
    }

    @Override
    public void deleteError(Date runDate, List<String> systemList) {
        // Same per-system loop as deleteSource, against the error table.
        for (String systemId : systemList) {
            BsSubjectBalanceError example = new BsSubjectBalanceError();
            example.setSystemId(systemId);
            example.setTranDate(runDate);
            bsSubjectBalanceErrorDao.delete(example);
        }
    }

    @Override
    public void deleteBalance(Date runDate, List<String> systemList) {
        // Same per-system loop, against the balance sum table.
        for (String systemId : systemList) {
            BsSubjectBalanceSum example = new BsSubjectBalanceSum();
            example.setSystemId(systemId);
            example.setTranDate(runDate);
            bsSubjectBalanceSumDao.delete(example);
        }
    }

    @Override
    public void deleteCheck(Date runDate) {
        BsSubjectBalanceCheck example = new BsSubjectBalanceCheck();
        example.setRecordDate(runDate);
        bsSubjectBalanceCheckDao.delete(example);
    }
}
