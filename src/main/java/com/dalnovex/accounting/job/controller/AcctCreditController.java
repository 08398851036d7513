/*
 * Exposes two POST endpoints that credit and debit internal accounts: each binds the JSON request
 * body to a TranHistEntity and returns the IIntraAcctTransaction result unchanged.
 */
package com.dalnovex.accounting.job.controller;

import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;
import com.dalnovex.accounting.intra.glintra.entity.TransactionOutModel;
import com.dalnovex.accounting.intra.glintra.inter.IIntraAcctTransaction;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AcctCreditController {

    private static final Logger log = LoggerFactory.getLogger(AcctCreditController.class);
    
    @Resource
    private IIntraAcctTransaction acctTransaction;
    
    /**
     * 账户入账
     * @param tranHistEntity 交易实体参数
     * @return TransactionOutModel
     */
    @PostMapping("/fin/intra/credit")
    public TransactionOutModel acctCredit(@RequestBody TranHistEntity tranHistEntity){
    	// No validation or exception handling happens here, so whatever the service throws reaches
    	// Spring's error handling.
    	return acctTransaction.acctCredit(tranHistEntity);
    }
    
    /**
     * 账户出账
     * @param tranHistEntity 交易实体参数
     * @return TransactionOutModel
     */
    @PostMapping("/fin/intra/debit")
    public TransactionOutModel acctDebit(@RequestBody TranHistEntity tranHistEntity){
    	// Same delegation as the credit endpoint, calling acctDebit with the body as received.
    	return acctTransaction.acctDebit(tranHistEntity);
    }
    
}
