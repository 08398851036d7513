/*
 * Builds a multi-layer entry daily summary history row from a live summary row through
 * name-for-name property copying.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账分录日汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlPostGroupToMulGlPostGroupHistConvert {

    /**
     * One shared stateless instance of the generated mapper.
     */
    MulGlPostGroupToMulGlPostGroupHistConvert INSTANCE = Mappers.getMapper(MulGlPostGroupToMulGlPostGroupHistConvert.class);

    /**
     * A null row maps to null.
     */
    MulGlPostGroupHist to(MulGlPostGroup row);
}
