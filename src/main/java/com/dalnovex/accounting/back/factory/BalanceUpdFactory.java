/*
 * Returns a restore action for one balance table. The lambda captures only the table name and
 * reads the run date when it runs, not when it is created.
 */
package com.dalnovex.accounting.back.factory;

import com.dalnovex.accounting.back.api.BalanceUpdService;
import com.dalnovex.accounting.engine.dao.impl.BackRunDateConfigDao;
import com.dalnovex.accounting.manager.GlStor;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 余额恢复的工厂：余额表(如gl_acct)按内部键从其历史表(表名加_hist)中备份日期为会计日期的行恢复实际余额
 */
@Component
public class BalanceUpdFactory {

    @Resource
    private BackRunDateConfigDao backRunDateConfigDao;
    @Resource
    private GlStor glStor;

    /**
     * @param amountTable 余额表
     * @return 该表的余额恢复
     */
    public BalanceUpdService getInstance(String amountTable) {
        return () -> {
            Map<String, Object> param = new HashMap<>();
            param.put("amountTable", amountTable);
            param.put("backupDate", glStor.getGlSystem().getRunDate());
            // The restoreBalance statement receives the table name and the backup date in one map,
            // and the table name is passed into the statement as is.
            backRunDateConfigDao.update("restoreBalance", param);
        };
    }
}
