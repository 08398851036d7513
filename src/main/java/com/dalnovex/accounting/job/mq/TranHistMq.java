/*
 * Consumes transaction history messages from the destination set in the annotation and passes them
 * to MqInpComponent.onMessage with data flag INP and batch number MQ. The work runs in a new
 * transaction that rolls back on any exception.
 */
package com.dalnovex.accounting.job.mq;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.mq.consumer.api.IMQConsumer;
import com.dalnovex.comet.mq.consumer.api.MQConsumer;
import com.dalnovex.comet.mq.model.MQMessage;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@MQConsumer(destination = "TRAN_HIST_TO_AC|EC_TRAN_HIST")
public class TranHistMq implements IMQConsumer {

    private static final Logger log = LoggerFactory.getLogger(TranHistMq.class);
    @Resource
    private MqInpComponent mqInpComponent;

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void onMessage(MQMessage message) {
        // The payload object, whatever its type, is turned into records through one JSON round
        // trip.
        List<BsGlTranHist> bsGlTranHistPos = JSONS.parseArray(JSONS.toJSONString(message.getMsgText()), new TypeReference<List<BsGlTranHist>>() {
        });
        try {
            mqInpComponent.onMessage(bsGlTranHistPos, "INP", "MQ");
        } catch (Exception e) {
            // Per-record failures are absorbed inside onMessage, so only errors escaping it, such
            // as a missing systemId or an unknown system, reach this block and are rethrown to
            // roll back the transaction.
            log.error("mq接收业务交易流水异常！！！_{},{}", e.getMessage(), e);
            //回滚
            throw e;
        }

    }
}
