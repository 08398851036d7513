package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;

import java.util.List;

/**
 * 交易流水入账：校验转换一笔交易流水，生成会计分录并与流水一同保存
 */
public interface GetTranHistService {

    /**
     * @param bsGlTranHist 交易流水
     * @param dataFlag     数据来源标志
     * @param batchNo      批次号
     * @return 处理失败的流水(已记入失败流水表)，成功为空
     */
    List<GlErrorTranHist> tranHistDeal(BsGlTranHist bsGlTranHist, String dataFlag, String batchNo);
}
