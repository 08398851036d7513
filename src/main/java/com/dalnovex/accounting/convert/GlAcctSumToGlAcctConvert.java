/*
 * Maps GlAcctSum rows to GlAcct rows, one at a time or as a list, copying same-named properties
 * and ignoring the rest.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctSum;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 汇总账户转总账账户
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlAcctSumToGlAcctConvert {

    GlAcctSumToGlAcctConvert INSTANCE = Mappers.getMapper(GlAcctSumToGlAcctConvert.class);

    GlAcct to(GlAcctSum row);

    /**
     * Applies the single-row to to each element in order.
     */
    List<GlAcct> to(List<GlAcctSum> rows);
}
