/*
 * Splits the given pre-post rows with the current rate definitions through VatServiceImpl's
 * package-level split. It then commits the result with a null run date, so entries missing dates
 * take the system run date.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.vat.api.VatSegmentService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 分段价税分离：税率取税率定义，结果记入会计日期
 */
@Service
public class VatSegmentServiceImpl implements VatSegmentService {

    @Resource
    private VatServiceImpl vatService;

    @Override
    public void deal(List<BsGlTaxPrePost> bsGlTaxPrePosts) {
        VatDbEntity vatDbEntity = vatService.split(vatService.preModelConvert(bsGlTaxPrePosts), vatService.taxRates());
        vatService.vatDbCommit(vatDbEntity, null);
    }
}
