/*
 * Copies a GlPostGroupSum into a new GlPostGroupSumHist by matching property names, ignoring
 * target properties that have no match.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlPostGroupSumHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分录汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlPostGroupSumToGlPostGroupSumHistConvert {

    GlPostGroupSumToGlPostGroupSumHistConvert INSTANCE = Mappers.getMapper(GlPostGroupSumToGlPostGroupSumHistConvert.class);

    /**
     * Null input returns null.
     */
    GlPostGroupSumHist to(GlPostGroupSum row);
}
