/*
 * Returns source-system account balances summed by branch for one batch step. The step's
 * data-location node identifies the branch, and the optional systemId step parameter identifies
 * the source system. Both are passed to the "groupByBranch" statement, whose rows are returned as
 * they are.
 */
package com.dalnovex.accounting.ledger.service;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctBalDao;
import com.dalnovex.accounting.ledger.api.IGenBalGroupByLedgerService;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 来源系统分户余额(gl_ledger_acct_bal)按机构汇总，供生成按分户账汇总的产品余额
 */
@Service("genBalMultGroupByLedgerServiceImpl")
public class GenBalMultGroupByLedgerServiceImpl implements IGenBalGroupByLedgerService {

    @Resource
    private GlLedgerAcctBalDao glLedgerAcctBalDao;

    @Override
    public List<GlLedgerAcctBal> groupBy(StepContext stepContext) {
        Map<String, Object> param = new HashMap<>();
        // The node id of the step's data location is used as the branch, so each node's step only
        // sums its own branch.
        param.put("branch", stepContext.getDataLocation().getNodeId());
        // This is passed even when the parameter is absent, so the query can receive a null
        // systemId.
        param.put("systemId", stepContext.getParam("systemId"));
        return glLedgerAcctBalDao.selectList("groupByBranch", param);
    }
}
