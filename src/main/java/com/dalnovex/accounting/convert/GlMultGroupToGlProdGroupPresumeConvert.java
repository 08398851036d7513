/*
 * Builds a GlProdGroupPresume from a GlMultGroup row by matching property names, with the amount
 * also written into balance.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlProdGroupPresume;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分录分组转预估产品分录日汇总：净额为余额
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMultGroupToGlProdGroupPresumeConvert {

    GlMultGroupToGlProdGroupPresumeConvert INSTANCE = Mappers.getMapper(GlMultGroupToGlProdGroupPresumeConvert.class);

    /**
     * For example, a GlMultGroup with amount 150.00 gives a GlProdGroupPresume whose balance is
     * 150.00. Removing this line leaves balance unset silently.
     */
    @Mapping(target = "balance", source = "amount")
    GlProdGroupPresume to(GlMultGroup row);
}
