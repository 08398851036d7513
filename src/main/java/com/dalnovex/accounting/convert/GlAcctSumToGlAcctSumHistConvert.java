/*
 * Copies a GlAcctSum into a new GlAcctSumHist by matching property names, leaving properties that
 * exist only on the history type unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlAcctSum;
import com.dalnovex.accounting.dbmodel.GlAcctSumHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 汇总账户转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlAcctSumToGlAcctSumHistConvert {

    GlAcctSumToGlAcctSumHistConvert INSTANCE = Mappers.getMapper(GlAcctSumToGlAcctSumHistConvert.class);

    /**
     * Null input returns null.
     */
    GlAcctSumHist to(GlAcctSum row);
}
