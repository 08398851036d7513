// Stand-in for the maker's framework: how the application hands its transaction manager to the batch engine.
package com.dalnovex.comet.batch.spring.batch;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * Gives the batch engine the transaction manager of its chunk transactions.
 */
public interface IBatchTxConfig {

    DataSourceTransactionManager getDataSourceTransactionManager();
}
