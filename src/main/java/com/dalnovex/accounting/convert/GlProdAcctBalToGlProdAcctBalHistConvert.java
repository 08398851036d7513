/*
 * Copies a GlProdAcctBal into a new GlProdAcctBalHist by matching property names. Properties that
 * exist only on the history type stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 产品分户余额转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdAcctBalToGlProdAcctBalHistConvert {

    GlProdAcctBalToGlProdAcctBalHistConvert INSTANCE = Mappers.getMapper(GlProdAcctBalToGlProdAcctBalHistConvert.class);

    /**
     * A null row returns null.
     */
    GlProdAcctBalHist to(GlProdAcctBal row);
}
