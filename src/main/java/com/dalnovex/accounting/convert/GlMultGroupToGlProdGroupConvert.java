/*
 * Builds a GlProdGroup from a GlMultGroup row by matching names, with the amount also written into
 * balance.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlProdGroup;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分录分组转产品分录日汇总：净额为余额
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMultGroupToGlProdGroupConvert {

    GlMultGroupToGlProdGroupConvert INSTANCE = Mappers.getMapper(GlMultGroupToGlProdGroupConvert.class);

    /**
     * For example, a GlMultGroup with amount 150.00 gives a GlProdGroup whose balance is 150.00.
     * Without this line balance would stay unset.
     */
    @Mapping(target = "balance", source = "amount")
    GlProdGroup to(GlMultGroup row);
}
