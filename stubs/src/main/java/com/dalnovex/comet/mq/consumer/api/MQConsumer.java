// Stand-in for the maker's MQ library: marks a consumer bean and names its destination "TOPIC|TAG".
package com.dalnovex.comet.mq.consumer.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MQConsumer {

    String destination();
}
