package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.BsGlPostSource;

import java.util.List;

/**
 * 会计分录接收：校验、转换并保存来源系统送来的会计分录
 */
public interface GetPostHistService {

    /**
     * @param bsGlPostSources 来源系统会计分录
     * @param dataFlag        数据来源标志
     * @param batchNo         批次号
     * @return 没有保存任何分录时为true
     */
    boolean onMessage(List<BsGlPostSource> bsGlPostSources, String dataFlag, String batchNo);
}
