/*
 * Copies a GlAcctPresume row into a new GlAcctHistPresume by matching property names. Properties
 * that exist only on the history type are left unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlAcctHistPresume;
import com.dalnovex.accounting.dbmodel.GlAcctPresume;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 预估账户转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlAcctPresumeToGlAcctHistPresumeConvert {

    GlAcctPresumeToGlAcctHistPresumeConvert INSTANCE = Mappers.getMapper(GlAcctPresumeToGlAcctHistPresumeConvert.class);

    /**
     * A null row returns null.
     */
    GlAcctHistPresume to(GlAcctPresume row);
}
