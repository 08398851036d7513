/*
 * Builds a GlPostGroup from a GlMultGroup row by copying same-named properties. Target properties
 * with no match stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroup;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分录分组转分录日汇总
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMultGroupToGlPostGroupConvert {

    GlMultGroupToGlPostGroupConvert INSTANCE = Mappers.getMapper(GlMultGroupToGlPostGroupConvert.class);

    /**
     * A null row returns null.
     */
    GlPostGroup to(GlMultGroup row);
}
