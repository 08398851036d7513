/*
 * Converts the given pre-post rows, splits them with rules built from the rate definitions through
 * IVatService's reversal path, and commits the result. The commit gets a null run date, which
 * VatServiceImpl's commit replaces with the system run date.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.api.VatSegmentReversalService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 分段冲正价税分离：税率取税率定义，结果记入会计日期
 */
@Service
public class VatSegmentReversalServiceImpl implements VatSegmentReversalService {

    @Resource
    private IVatService iVatService;

    @Override
    public void deal(List<BsGlTaxPrePost> bsGlTaxPrePosts) {
        VatDbEntity vatDbEntity = iVatService.reversalVatService(iVatService.preModelConvert(bsGlTaxPrePosts), iVatService.getTaxRuleEntity());
        iVatService.reversalDbCommit(vatDbEntity, null);
    }
}
