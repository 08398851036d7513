/*
 * Supplies the batch framework, through IBatchTxConfig, with the DataSourceTransactionManager bean
 * injected from the Spring context.
 */
package com.dalnovex.accounting.job.config;

import com.dalnovex.comet.batch.spring.batch.IBatchTxConfig;

import javax.annotation.Resource;

import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 批量事务配置，提供数据源事务管理器
 */
@Configuration
public class BatchTxConfig implements IBatchTxConfig {

	@Resource
	private DataSourceTransactionManager dataSourceTransactionManager;
	
	/**
	 * Returns the injected bean as is; the field stays null until Spring has injected it.
	 */
	@Override
	public DataSourceTransactionManager getDataSourceTransactionManager() {
		return dataSourceTransactionManager;
	}
}
