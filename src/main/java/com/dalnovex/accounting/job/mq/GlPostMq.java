/*
 * Consumes posting messages from the POST_TO_AC|EC_Gl_POST destination and hands them to
 * GetPostHistService. Each message runs in its own new transaction. Its text is read as a list of
 * BsGlPostSource records and passed on with INP and MQ; any failure in that call is logged and
 * rethrown.
 */
package com.dalnovex.accounting.job.mq;

import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.engine.api.GetPostHistService;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.mq.consumer.api.MQConsumer;
import com.dalnovex.comet.mq.consumer.core.AbstractMQConsumer;
import com.dalnovex.comet.mq.model.MQMessage;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 总账入账MQ消费者
 */
@Component
@MQConsumer(destination = "POST_TO_AC|EC_Gl_POST")
public class GlPostMq extends AbstractMQConsumer {

    private final static Logger log = LoggerFactory.getLogger(GlPostMq.class);

    @Resource
    private MqGlPostComponent mqGlPostComponent;

    @Resource
    private GetPostHistService getPostHistService;

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void onMessage(MQMessage message) {
        // Round-tripping msgText through JSON turns whatever object it holds into a typed
        // List<BsGlPostSource>. A parse failure here happens outside the try block, so it is not
        // logged by it.
        List<BsGlPostSource> bsGlPostSources = JSONS.parseArray(JSONS.toJSONString(message.getMsgText()),
                new TypeReference<List<BsGlPostSource>>() {
                });
        try {
            getPostHistService.onMessage(bsGlPostSources, "INP", "MQ");
        } catch (Exception e) {
            log.error("mq接收会计分录异常！！！_{},{}" ,e.getMessage(), e);
            // Rethrowing lets the failure leave onMessage, so under Spring's default rule for
            // unchecked exceptions the new transaction rolls back.
            throw e;
        }
    }

}
