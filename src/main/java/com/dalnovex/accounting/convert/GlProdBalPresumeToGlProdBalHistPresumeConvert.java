/*
 * Copies a GlProdBalPresume into a new GlProdBalHistPresume by matching property names. Target
 * properties without a match keep their defaults.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdBalHistPresume;
import com.dalnovex.accounting.dbmodel.GlProdBalPresume;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 预估产品余额转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdBalPresumeToGlProdBalHistPresumeConvert {

    GlProdBalPresumeToGlProdBalHistPresumeConvert INSTANCE = Mappers.getMapper(GlProdBalPresumeToGlProdBalHistPresumeConvert.class);

    /**
     * Null input returns null.
     */
    GlProdBalHistPresume to(GlProdBalPresume row);
}
