package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.engine.api.GetTranHistService;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.job.mq.MqInpComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 交易流水接收：同日间MQ流水，登记源流水、生成分录并价税分离；失败的登记为错误流水
 */
@Service
public class GetTranHistServiceImpl implements GetTranHistService {

    @Resource
    private MqInpComponent mqInpComponent;
    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;

    @Override
    public List<GlErrorTranHist> tranHistDeal(BsGlTranHist bsGlTranHist, String dataFlag, String batchNo) {
        if (!mqInpComponent.onMessage(Collections.singletonList(bsGlTranHist), dataFlag, batchNo)) {
            return new ArrayList<>();
        }
        GlErrorTranHist example = new GlErrorTranHist();
        example.setSystemId(bsGlTranHist.getSystemId());
        example.setGlSeqNo(bsGlTranHist.getGlSeqNo());
        example.setTranDate(bsGlTranHist.getTranDate());
        example.setBatchNo(batchNo);
        return glErrorTranHistDao.selectList(example);
    }
}
