// Stand-in for the scheduler's client SDK: its auto-configuration, one client under both names.
package com.dalnovex.sonic.sdk.services;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class SonicSDKAutoConfiguration {

    @Bean(name = {"httpClientSonicSDKService", "sonicSDKService"})
    public LoggingSonicSDKService httpClientSonicSDKService() {
        return new LoggingSonicSDKService();
    }
}
