/*
 * Exposes two POST endpoints under /batch that each take a JSON ExeInput body and pass it
 * unchanged to a service, returning the service's ExeOutput as the response body. /batch/backup
 * runs a whole backup step in-process through BackupBatchService, while /batch/exeNew runs one
 * caller-described segment through BatchServiceNew.
 */
package com.dalnovex.accounting.job.base.backup.service;

import com.dalnovex.comet.batch.service.model.ExeInput;
import com.dalnovex.comet.batch.service.model.ExeOutput;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * Title:</p>
 * <p>
 * Description:批量Controller类</p>
 */
@RestController
@RequestMapping("/batch")
public class BackupBatchController {

    private static Logger log = LoggerFactory.getLogger(BackupBatchController.class);
    /**
     * Both services are injected by the container; the controller adds no checks of its own, so
     * all input validation happens in the services.
     */
    @Resource
    private BackupBatchService backupBatchService;
    @Resource
    private BatchServiceNew batchServiceNew;

    /**
     * 批量备份测试入口的Controller
     *
     * @param exeInput
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/backup", method = RequestMethod.POST)
    public ExeOutput backupStepExecute(@RequestBody ExeInput exeInput) {
        // 远程调用的入口
        return backupBatchService.backupStepExecute(exeInput);
    }

    /**
     * Endpoint for a single segment; stepName, exeId, partition parameters, data location and
     * segment range all come from the request body.
     */
    @ResponseBody
    @RequestMapping(value = "/exeNew", method = RequestMethod.POST)
    public ExeOutput exe(@RequestBody ExeInput exeInput) {
        // 远程调用的入口
        return batchServiceNew.segmentExe(exeInput);
    }
}
