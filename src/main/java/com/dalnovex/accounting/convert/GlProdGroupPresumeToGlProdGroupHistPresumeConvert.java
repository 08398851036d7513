/*
 * Turns one estimated product entry daily summary row into its history row through name-for-name
 * property copying. Properties that exist only on the history class stay null.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdGroupHistPresume;
import com.dalnovex.accounting.dbmodel.GlProdGroupPresume;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 预估产品分录日汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdGroupPresumeToGlProdGroupHistPresumeConvert {

    /**
     * Single stateless instance of the generated implementation, safe to reuse across calls.
     */
    GlProdGroupPresumeToGlProdGroupHistPresumeConvert INSTANCE = Mappers.getMapper(GlProdGroupPresumeToGlProdGroupHistPresumeConvert.class);

    /**
     * Returns null when row is null, so callers must check before saving.
     */
    GlProdGroupHistPresume to(GlProdGroupPresume row);
}
