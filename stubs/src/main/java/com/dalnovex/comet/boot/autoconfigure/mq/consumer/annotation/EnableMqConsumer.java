// Stand-in for the maker's framework: the switch that turns on the MQ consumers of the application.
package com.dalnovex.comet.boot.autoconfigure.mq.consumer.annotation;

import com.dalnovex.comet.mq.consumer.core.MqConsumerRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Marks the application whose {@code @MQConsumer} beans take messages.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(MqConsumerRegistrar.class)
public @interface EnableMqConsumer {
}
