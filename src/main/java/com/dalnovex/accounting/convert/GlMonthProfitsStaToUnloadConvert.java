/*
 * Maps a list of GlMonthProfitsSta rows to GlUnloadProfits rows by matching property names.
 * Unmatched target properties stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMonthProfitsSta;
import com.dalnovex.accounting.dbmodel.GlUnloadProfits;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 利润月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMonthProfitsStaToUnloadConvert {

    GlMonthProfitsStaToUnloadConvert INSTANCE = Mappers.getMapper(GlMonthProfitsStaToUnloadConvert.class);

    /**
     * The element mapping is generated, because no single-row method is declared.
     */
    List<GlUnloadProfits> to(List<GlMonthProfitsSta> rows);
}
