package com.dalnovex.accounting.job.base.backup.service;

import com.dalnovex.comet.batch.service.model.ExeInput;
import com.dalnovex.comet.batch.service.model.ExeOutput;

/**
 * <p>
 * Title:</p>
 * <p>
 * Description:批量service类</p>
 */

public interface BackupBatchService {

    /**
     * 备份的执行
     * @param exeInput 入参
     * @return
     */
    ExeOutput backupStepExecute(ExeInput exeInput);


}
