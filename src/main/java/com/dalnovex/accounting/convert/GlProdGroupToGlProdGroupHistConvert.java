/*
 * Copies a product entry daily summary row into a new history row field by field. Matching is by
 * property name only, so a rename on either class silently drops that value.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdGroup;
import com.dalnovex.accounting.dbmodel.GlProdGroupHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 产品分录日汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdGroupToGlProdGroupHistConvert {

    /**
     * Generated mapper looked up once and shared.
     */
    GlProdGroupToGlProdGroupHistConvert INSTANCE = Mappers.getMapper(GlProdGroupToGlProdGroupHistConvert.class);

    /**
     * A null row maps to null.
     */
    GlProdGroupHist to(GlProdGroup row);
}
