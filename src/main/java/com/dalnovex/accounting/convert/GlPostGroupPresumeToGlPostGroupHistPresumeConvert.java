/*
 * Copies a GlPostGroupPresume into a new GlPostGroupHistPresume by matching property names.
 * Properties that exist only on the history type stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlPostGroupPresume;
import com.dalnovex.accounting.dbmodel.GlPostGroupHistPresume;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 预估分录日汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlPostGroupPresumeToGlPostGroupHistPresumeConvert {

    GlPostGroupPresumeToGlPostGroupHistPresumeConvert INSTANCE = Mappers.getMapper(GlPostGroupPresumeToGlPostGroupHistPresumeConvert.class);

    /**
     * A null row returns null.
     */
    GlPostGroupHistPresume to(GlPostGroupPresume row);
}
