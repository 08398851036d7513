/*
 * Exposes the posting flow as a REST endpoint. A POSTed JSON list of transaction history runs
 * through MqInpComponent.onMessage with data flag INP and batch number MQ, and the reply is the
 * text SUCCESS or FAILURE.
 */
package com.dalnovex.accounting.job.mq;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TranHistController {
    private static final Logger log = LoggerFactory.getLogger(TranHistController.class);
    @Resource
    private MqInpComponent mqInpComponent;

    @PostMapping("/nfin/post/create")
    public String deal(@RequestBody List<BsGlTranHist> bsGlTranHists){
        boolean result = false;
        try {
            result = mqInpComponent.onMessage(bsGlTranHists, "INP", "MQ");
        }catch (Exception e){
            log.error("流水接收异常！",e);
            // An exception thrown out of onMessage, such as for a missing systemId, is reported as
            // FAILURE, the same as a per-record error.
            result = true;
        }
        return result ? "FAILURE!!!" :"SUCCESS!!!";
    }

}
