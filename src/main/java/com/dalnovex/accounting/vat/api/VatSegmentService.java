package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;

import java.util.List;

/**
 * 分段价税分离：按预处理记录分段处理
 */
public interface VatSegmentService {

    /**
     * 一段预处理记录的价税分离并保存结果
     */
    void deal(List<BsGlTaxPrePost> bsGlTaxPrePosts);
}
