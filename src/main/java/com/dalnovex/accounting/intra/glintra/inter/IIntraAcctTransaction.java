/*
 * Credits raise and debits lower an intra account's balance. Each call records history and returns
 * the sequence number and balance.
 */
package com.dalnovex.accounting.intra.glintra.inter;

import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;
import com.dalnovex.accounting.intra.glintra.entity.TransactionOutModel;

/**
 * 自营账户入账、出账
 */
public interface IIntraAcctTransaction {

    TransactionOutModel acctCredit(TranHistEntity tranHistEntity);

    TransactionOutModel acctDebit(TranHistEntity tranHistEntity);
}
