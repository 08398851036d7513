// Stand-in for the maker's MQ library: a consumer of the messages of its destination.
package com.dalnovex.comet.mq.consumer.api;

import com.dalnovex.comet.mq.model.MQMessage;

public interface IMQConsumer {

    /** Takes one message; an exception refuses it. */
    void onMessage(MQMessage message);
}
