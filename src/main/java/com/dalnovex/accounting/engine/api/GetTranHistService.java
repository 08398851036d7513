package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;

import java.util.List;

/**
 * 交易流水接收：逐笔登记来源系统的交易流水并生成会计分录
 */
public interface GetTranHistService {

    /**
     * @param bsGlTranHist 来源系统交易流水
     * @param dataFlag     数据来源标志
     * @param batchNo      批次号
     * @return 该笔流水入账失败登记的错误流水，入账成功为空列表
     */
    List<GlErrorTranHist> tranHistDeal(BsGlTranHist bsGlTranHist, String dataFlag, String batchNo);
}
