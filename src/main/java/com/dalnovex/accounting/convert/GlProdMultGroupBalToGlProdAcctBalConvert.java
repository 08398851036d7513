/*
 * Converts a per-ledger-account product balance row into a product account balance row by copying
 * each property the two classes share by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdMultGroupBal;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 按分户账汇总的产品余额转为产品分户余额
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdMultGroupBalToGlProdAcctBalConvert {

    /**
     * Shared generated mapper instance, created on first use of the interface.
     */
    GlProdMultGroupBalToGlProdAcctBalConvert INSTANCE = Mappers.getMapper(GlProdMultGroupBalToGlProdAcctBalConvert.class);

    /**
     * Target properties with no same-named source are left unset, and a null row yields null.
     */
    GlProdAcctBal to(GlProdMultGroupBal row);
}
