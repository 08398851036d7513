package com.dalnovex.accounting.foreign.exchange.api;

import java.util.List;

/**
 * 平盘机构
 */
public interface FlatPlateBranchService {

    /**
     * 币种控制机构及以之为币种控制机构的全部机构
     *
     * @param ccyCtrlBranchList 币种控制机构(二次平盘机构)
     * @return 机构号，不重复
     */
    List<String> getAllFlatBranchList(List<String> ccyCtrlBranchList);
}
