/*
 * Builds a GlPostGroupSum from a GlPostUnreal row by copying same-named properties. Properties
 * that exist only on the summary type stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlPostUnreal;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 未实现分录转分录汇总
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GLPostUnrealToGlPostGroupSumConvert {

    GLPostUnrealToGlPostGroupSumConvert INSTANCE = Mappers.getMapper(GLPostUnrealToGlPostGroupSumConvert.class);

    /**
     * Maps one row to one row and does no summing. Any amounts are copied as they stand on the
     * source row.
     */
    GlPostGroupSum to(GlPostUnreal row);
}
