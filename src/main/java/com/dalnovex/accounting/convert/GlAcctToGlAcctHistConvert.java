/*
 * Copies a GlAcct into a new GlAcctHist by matching property names. Unmatched target properties
 * keep their default values.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 总账账户转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlAcctToGlAcctHistConvert {

    GlAcctToGlAcctHistConvert INSTANCE = Mappers.getMapper(GlAcctToGlAcctHistConvert.class);

    /**
     * A null row returns null.
     */
    GlAcctHist to(GlAcct row);
}
