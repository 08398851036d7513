/*
 * Copies a GlPostGroup into a new GlPostGroupHist by matching property names. Properties that
 * exist only on the history type stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroupHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分录日汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlPostGroupToGlPostGroupHistConvert {

    GlPostGroupToGlPostGroupHistConvert INSTANCE = Mappers.getMapper(GlPostGroupToGlPostGroupHistConvert.class);

    /**
     * A null row returns null.
     */
    GlPostGroupHist to(GlPostGroup row);
}
