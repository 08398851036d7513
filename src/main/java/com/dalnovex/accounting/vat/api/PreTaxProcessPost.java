package com.dalnovex.accounting.vat.api;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.vat.entity.VatDbEntity;

import java.util.List;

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
}
