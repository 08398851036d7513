package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;

import java.util.List;

/**
 * 分段冲正价税分离：按冲正的预处理记录分段处理
 */
public interface VatSegmentReversalService {

    /**
     * 一段冲正预处理记录的价税分离(红字冲回原分离)并保存结果
     */
    void deal(List<BsGlTaxPrePost> bsGlTaxPrePosts);
}
