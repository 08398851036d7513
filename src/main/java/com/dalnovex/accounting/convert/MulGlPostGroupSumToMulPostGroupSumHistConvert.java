/*
 * Copies a multi-layer entry summary row into its history row, carrying every property whose name
 * the two classes share.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.MulGlPostGroupSum;
import com.dalnovex.accounting.dbmodel.MulPostGroupSumHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账分录汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlPostGroupSumToMulPostGroupSumHistConvert {

    /**
     * Generated implementation, loaded once and shared.
     */
    MulGlPostGroupSumToMulPostGroupSumHistConvert INSTANCE = Mappers.getMapper(MulGlPostGroupSumToMulPostGroupSumHistConvert.class);

    /**
     * Returns null for a null row. History-only properties remain unset.
     */
    MulPostGroupSumHist to(MulGlPostGroupSum row);
}
