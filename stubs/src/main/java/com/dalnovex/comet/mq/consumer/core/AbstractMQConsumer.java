// Stand-in for the maker's MQ library: the base of a consumer, which writes its own onMessage.
package com.dalnovex.comet.mq.consumer.core;

import com.dalnovex.comet.mq.consumer.api.IMQConsumer;

public abstract class AbstractMQConsumer implements IMQConsumer {
}
