package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.vat.entity.VatDbEntity;

import java.util.List;
import java.util.Map;

/**
 * 价税分离预处理
 */
public interface PreTaxProcessPost {

    /**
     * 应税科目(有税率定义)的分录登记为预处理记录，待日终价税分离；分录本身不变
     *
     * @return 分录与预处理记录(序号由调用方分配)
     */
    VatDbEntity execute(List<BsGlPost> bsGlPosts, GlTaxCacheEntry glTaxCacheEntry);

    /**
     * 价税分离的一页：键区间内有待处理预处理记录的纳税主体(每主体一行)
     */
    List<Map<String, Object>> getStepPage(Map<String, Object> map);

    /**
     * 单系统价税分离的一页：键区间内该系统(sendSystem)有待处理预处理记录的纳税主体
     */
    List<BsGlTaxPrePost> getOneStepPageSize(Map<String, Object> map);
}
