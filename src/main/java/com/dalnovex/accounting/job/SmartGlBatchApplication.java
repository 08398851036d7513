package com.dalnovex.accounting.job;

import com.dalnovex.comet.boot.autoconfigure.common.daosupport.DaoSupportAutoConfiguration;
import com.dalnovex.comet.boot.autoconfigure.devops.DevopsAutoConfiguration;
import com.dalnovex.comet.boot.autoconfigure.mq.consumer.annotation.EnableMqConsumer;
import com.dalnovex.rpc.consumer.core.annotation.EnableCometClients;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.batch.BatchAutoConfiguration;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * <p>
 * 类名称: SmartGlBatchApplication
 * </p>
 * <p>
 * 类描述: 批量spring-boot程序入口
 * </p>
 */
@ComponentScan("com.dalnovex.accounting")
@SpringBootApplication(exclude = {BatchAutoConfiguration.class, DevopsAutoConfiguration.class,
        DaoSupportAutoConfiguration.class})
@EnableTransactionManagement
@EnableDiscoveryClient
@EnableMqConsumer
@EnableCometClients(basePackages = {"com.dalnovex.comet.dao.param","com.dalnovex.accounting"})
@EnableCaching
@ImportResource(locations = { "classpath*:spring/*.xml" })
@EnableAsync
public class SmartGlBatchApplication implements CommandLineRunner {
    private final static Logger log = LoggerFactory.getLogger(SmartGlBatchApplication.class);

    public static void main(String[] args) {
        SpringApplication springApplication = new SpringApplication(SmartGlBatchApplication.class);
        // Circular bean references are allowed, so beans that inject each other in a cycle can
        // still be created; with this off, Spring Boot fails at startup when such a cycle exists.
        springApplication.setAllowCircularReferences(Boolean.TRUE);
        springApplication.run(args);
    }

    // Spring Boot calls this once after the context has started; it only logs a start message.
    @Override
    public void run(String... args) throws Exception {
        log.info("Galaxy ensemble-gl-batch Started!!!");
    }
}
