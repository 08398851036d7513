/*
 * Copies a multi-layer ledger summary account row into its history row by matching property names.
 * Unmatched history properties are left unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.MulGlAcctSum;
import com.dalnovex.accounting.dbmodel.MulGlAcctSumHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账汇总账户转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlAcctSumToMulGlAcctSumHistConvert {

    /**
     * One shared instance of the generated implementation.
     */
    MulGlAcctSumToMulGlAcctSumHistConvert INSTANCE = Mappers.getMapper(MulGlAcctSumToMulGlAcctSumHistConvert.class);

    /**
     * A null row produces null, not an empty history row.
     */
    MulGlAcctSumHist to(MulGlAcctSum row);
}
