/*
 * Serves a POST query for internal-account transaction history by delegating to IAcctTranHist,
 * with the request-body entity as the filter and a start and end date as the range.
 */
package com.dalnovex.accounting.job.controller;

import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;
import com.dalnovex.accounting.intra.glintra.inter.IAcctTranHist;

import java.text.ParseException;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AcctIntraQueryController {

    private static final Logger log = LoggerFactory.getLogger(AcctIntraQueryController.class);
    
    @Resource
    private IAcctTranHist iAcctTranHist;
    
    /**
     * 内部账动户查询
     * @param tranHistEntity 交易实体参数
     * @param startDate 起始交易日期
     * @param endDate 截止交易日期
     * @return List<TranHistEntity>
     */
    @PostMapping("/query/intra/tranHist")
    public List<TranHistEntity> acctTranQuery(@RequestBody TranHistEntity tranHistEntity,String startDate,String endDate) throws ParseException{
    	// The two date strings carry no annotation, so Spring MVC binds them as optional request
    	// parameters and passes null when they are absent; a ParseException from the service is
    	// rethrown to the caller.
    	return iAcctTranHist.acctTranQuery(tranHistEntity, startDate, endDate);
    }

}
