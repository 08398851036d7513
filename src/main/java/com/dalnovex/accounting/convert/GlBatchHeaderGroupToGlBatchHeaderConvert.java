/*
 * Builds a GlBatchHeader from a GlBatchHeaderGroup by copying properties with matching names.
 * Header properties absent from the group stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlBatchHeader;
import com.dalnovex.accounting.dbmodel.GlBatchHeaderGroup;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 批量记账交易头转记账交易头
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlBatchHeaderGroupToGlBatchHeaderConvert {

    GlBatchHeaderGroupToGlBatchHeaderConvert INSTANCE = Mappers.getMapper(GlBatchHeaderGroupToGlBatchHeaderConvert.class);

    /**
     * A null headerGroup yields null.
     */
    GlBatchHeader to(GlBatchHeaderGroup headerGroup);
}
