/*
 * Updates balances for each back-dated config row in a chunk. For every row it asks
 * BalanceUpdFactory for the service registered under the row's amount table name and calls
 * balanceUpd on it. Rows run one by one in list order, and an exception from any service stops the
 * rest of the chunk.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.back.api.BalanceUpdService;
import com.dalnovex.accounting.back.factory.BalanceUpdFactory;
import com.dalnovex.accounting.dbmodel.BackRunDateConfig;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 补录余额更新
 * 根据BACK_RUN_DATE_CONFIG中配置的存量表名，逐表执行余额更新
 */
@Service("balanceUpdStep")
public class BalanceUpdStep extends BaseSegmentStep<BackRunDateConfig, BackRunDateConfig>{

    private static final Logger log = LoggerFactory.getLogger(BalanceUpdStep.class);

    @Resource
    private BalanceUpdFactory balanceUpdFactory;

    @Override
    public void writeChunk(StepContext stepContext, List<BackRunDateConfig> backRunDateConfigList) {
        for(BackRunDateConfig backRunDateConfig: backRunDateConfigList){
            // The service is chosen per row, so two rows naming the same table run that table's
            // update twice.
            BalanceUpdService balanceUpdService = balanceUpdFactory.getInstance(backRunDateConfig.getAmountTable());
            balanceUpdService.balanceUpd();
        }
    }
}
