/*
 * Batch step that starts the outbound transfer of the exchange special-business data file by
 * asking the take-out factory for the TRANS_EXCHANGE service and running it for the given file
 * type.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.engine.filetakeout.enums.FileTakeOutFlagEnum;
import com.dalnovex.accounting.engine.filetakeout.factory.GlFileTakeOutFactory;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @ClassName genFileTransferOfExchExpStep
 * @Description 汇兑特殊业务传输数据文件Step类
 **/
@Service("genFileTransferOfExchExpStep")
public class genFileTransferOfExchExpStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(genFileTransferOfExchExpStep.class);

    @Resource
    private GlFileTakeOutFactory glFileTakeOutFactory;

    @Override
    public void exe(NormalStepContext batchContext){
        // Both parameters are cast straight to String, so a param of another type would throw
        // ClassCastException here.
        String fileType = ((String) batchContext.getParam("fileType"));
        // The date parameter is only logged; it is not passed to the take-out call below.
        String date = ((String) batchContext.getParam("date"));
        // Both values are written at error level, so they appear even when info logging is
        // switched off.
        log.error("GenFileTransferOfExchExpStep.fileType = " + fileType);
        log.error("GenFileTransferOfExchExpStep.date = " + date);
        //文件类型为空时默认日终
        if(BusiUtil.isNull(fileType)){
            fileType = FileTypeEnum.EOD.getCode();
        }
        //创建文件转出的实例
        GlFileTakeOutService glFileTakeOutService = glFileTakeOutFactory
                .getInstance(FileTakeOutFlagEnum.TRANS_EXCHANGE.getCode());
        //转出汇兑特殊业务的传输数据文件
        glFileTakeOutService.fileTakeOut(FileTakeOutFlagEnum.TRANS_EXCHANGE.getCode(),fileType, null);
    }

}
