/*
 * Builds a GlPostGroupPresume from a GlMultGroup row by copying properties whose names match. All
 * other properties keep their defaults.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroupPresume;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分录分组转预估分录日汇总
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMultGroupToGlPostGroupPresumeConvert {

    GlMultGroupToGlPostGroupPresumeConvert INSTANCE = Mappers.getMapper(GlMultGroupToGlPostGroupPresumeConvert.class);

    /**
     * Null input returns null.
     */
    GlPostGroupPresume to(GlMultGroup row);
}
