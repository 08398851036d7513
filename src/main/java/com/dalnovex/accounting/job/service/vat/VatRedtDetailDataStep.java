/*
 * Runs a plain batch step, not a segment step, whose exe calls VatRedtDetailDataService.genData
 * once per run. No items are read or written in chunks here, and the work of the step is that one
 * call.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.vat.api.VatRedtDetailDataService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description 批量报表计算--公共建设征收报表-减免税额度明细表
 * 		STEP操作:产生基础数据
 * 
 */
@Service("vatRedtDetailDataStep")
public class VatRedtDetailDataStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(VatRedtDetailDataStep.class);

    @Resource
    private GlStor glStor;
    
    @Resource
    private GlFileDefineDao glFileDefineDao;

    @Resource
    private VatRedtDetailDataService vatRedtDetailDataService;

    /**
     * genData takes no arguments, so nothing from batchContext reaches it.
     */
    public void exe(NormalStepContext batchContext) {
        // 生成数据,写入表
    	vatRedtDetailDataService.genData();
    }
    
}
