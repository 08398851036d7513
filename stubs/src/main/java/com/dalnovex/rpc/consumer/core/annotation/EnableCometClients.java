// Stand-in for the maker's framework: the switch for its RPC clients. The project declares no client
// interface, so the packages it names are only recorded.
package com.dalnovex.rpc.consumer.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the packages that hold the application's RPC client interfaces.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EnableCometClients {

    String[] basePackages() default {};
}
