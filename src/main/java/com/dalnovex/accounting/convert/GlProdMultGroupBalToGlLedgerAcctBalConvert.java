/*
 * Builds a GlProdMultGroupBal from a GlLedgerAcctBal by copying same-named properties. Here the
 * ledger account balance is the source and the multi-group balance is the result.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdMultGroupBal;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分户余额汇总行转为按分户账汇总的产品余额
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdMultGroupBalToGlLedgerAcctBalConvert {

    /**
     * One shared instance of the generated implementation.
     */
    GlProdMultGroupBalToGlLedgerAcctBalConvert INSTANCE = Mappers.getMapper(GlProdMultGroupBalToGlLedgerAcctBalConvert.class);

    /**
     * Properties found only on GlProdMultGroupBal stay unset. A null row returns null.
     */
    GlProdMultGroupBal from(GlLedgerAcctBal row);
}
