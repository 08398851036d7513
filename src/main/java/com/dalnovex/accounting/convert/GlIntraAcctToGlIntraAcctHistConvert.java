/*
 * Copies a GlIntraAcct into a new GlIntraAcctHist by matching property names. Properties that
 * exist only on the history type stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.dbmodel.GlIntraAcctHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 自营账户转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlIntraAcctToGlIntraAcctHistConvert {

    GlIntraAcctToGlIntraAcctHistConvert INSTANCE = Mappers.getMapper(GlIntraAcctToGlIntraAcctHistConvert.class);

    /**
     * A null row returns null.
     */
    GlIntraAcctHist to(GlIntraAcct row);
}
