package com.dalnovex.accounting.ledger.api;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 按分户账汇总余额
 */
public interface IGenBalGroupByLedgerService {

    /**
     * 段所在节点(机构)的来源系统分户余额，按来源系统、机构、币种、产品、产品类型、金额类型、科目汇总
     *
     * @param stepContext 段上下文：节点号为机构，参数systemId(可空)为来源系统
     * @return 汇总行，余额为合计
     */
    List<GlLedgerAcctBal> groupBy(StepContext stepContext);
}
