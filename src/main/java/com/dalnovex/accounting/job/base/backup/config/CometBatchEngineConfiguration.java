/*
 * Registers the backup step processor and the segment step executor as Spring beans, and binds
 * BatchProperties. The beans are created only when CometStepLauncher is on the classpath and the
 * batch engine type selects comet.
 */
package com.dalnovex.accounting.job.base.backup.config;

import com.dalnovex.accounting.job.base.backup.excutor.BackupStepExcutor;
import com.dalnovex.accounting.job.base.backup.processor.BackupStepProcessor;
import com.dalnovex.comet.batch.engine.CometStepLauncher;
import com.dalnovex.comet.boot.autoconfigure.batch.properties.BatchProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(BatchProperties.class)
@ConditionalOnClass(CometStepLauncher.class)
@ConditionalOnProperty(name = "comet.batch.engineType", havingValue = "comet", matchIfMissing = true)
public class CometBatchEngineConfiguration {
    /**
     * The generic processor is created raw-typed, and its transaction manager is filled in by
     * field autowiring after construction.
     */
    @Bean
    public <T, O> BackupStepProcessor<T, O> backupStepProcessor() {
        return new BackupStepProcessor<T, O>();
    }

    /**
     * Bean consumed by the segment runtime, which calls execute once per segment.
     */
    @Bean
    public BackupStepExcutor backupStepExcutor() {
        return new BackupStepExcutor();
    }
}
