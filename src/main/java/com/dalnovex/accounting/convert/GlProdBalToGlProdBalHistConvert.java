/*
 * Builds a product balance history row from a live product balance row, copying each property
 * whose name appears on both classes and leaving the rest unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlProdBalHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 产品余额转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdBalToGlProdBalHistConvert {

    /**
     * Shared generated mapper, looked up once when the interface is first used.
     */
    GlProdBalToGlProdBalHistConvert INSTANCE = Mappers.getMapper(GlProdBalToGlProdBalHistConvert.class);

    /**
     * A null row yields null rather than an empty history row.
     */
    GlProdBalHist to(GlProdBal row);
}
