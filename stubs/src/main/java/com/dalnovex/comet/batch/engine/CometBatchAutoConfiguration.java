// Stand-in for the maker's batch engine: its beans. The launcher, the default processor, the
// statement runner, the one-node sharding router, the context holder and the online-batch check table.
package com.dalnovex.comet.batch.engine;

import com.dalnovex.comet.batch.api.IStepLauncher;
import com.dalnovex.comet.batch.api.StepProcessor;
import com.dalnovex.comet.batch.dao.CometBatchDao;
import com.dalnovex.comet.batch.holder.SpringContextHolder;
import com.dalnovex.comet.batch.online.configure.BatchOnlienCheckCommon;
import com.dalnovex.comet.batch.spring.batch.IBatchTxConfig;
import com.dalnovex.comet.dbsharding.api.HintManager;

import java.util.List;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration(proxyBeanMethods = false)
public class CometBatchAutoConfiguration {

    @Bean
    public static SpringContextHolder springContextHolder() {
        return new SpringContextHolder();
    }

    @Bean
    public HintManager hintManager(@Value("${comet.dbsharding.data-center:DC1}") String dataCenter) {
        return new HintManager(dataCenter);
    }

    @Bean
    public CometBatchDao cometBatchDao(SqlSessionTemplate sqlSessionTemplate) {
        return new CometBatchDao(sqlSessionTemplate);
    }

    @Bean
    public DefaultStepProcessor<Object, Object> defaultStepProcessor(IBatchTxConfig batchTxConfig) {
        return new DefaultStepProcessor<>(batchTxConfig);
    }

    @Bean
    public IStepLauncher cometStepLauncher(List<StepProcessor> processors, DefaultStepProcessor<Object, Object> defaultStepProcessor) {
        return new CometStepLauncher(processors, defaultStepProcessor);
    }

    @Bean
    public BatchOnlienCheckCommon batchOnlienCheckCommon(JdbcTemplate jdbcTemplate) {
        return new BatchOnlienCheckCommon(jdbcTemplate);
    }
}
