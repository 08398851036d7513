// Stand-in for the scheduler's client SDK: there is no scheduler server here, so each call is logged
// with what it was asked and answers true. Registered (spring.factories) under the two bean names the
// program injects, sonicSDKService and httpClientSonicSDKService.
package com.dalnovex.sonic.sdk.services;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SonicSDKService {

    private static final Logger log = LoggerFactory.getLogger(SonicSDKService.class);

    @Bean({"sonicSDKService", "httpClientSonicSDKService"})
    public ISonicSDKService sonicSDKService() {
        return new ISonicSDKService() {
            @Override
            public Object startJob(String jobId, String operationId, Map<String, String> attrParam) {
                log.info("scheduler asked to start job [{}], operation [{}], attributes {}", jobId, operationId, attrParam);
                return Boolean.TRUE;
            }

            @Override
            public Object startTimerJob(String jobId) {
                log.info("scheduler asked to start timer job [{}]", jobId);
                return Boolean.TRUE;
            }

            @Override
            public Object stopTimerJob(String jobId) {
                log.info("scheduler asked to stop timer job [{}]", jobId);
                return Boolean.TRUE;
            }
        };
    }
}
