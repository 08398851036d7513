/*
 * Maps a list of GlMonthIncomeStat rows to GlUnloadIncome rows, copying same-named properties and
 * ignoring the rest.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMonthIncomeStat;
import com.dalnovex.accounting.dbmodel.GlUnloadIncome;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 损益月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMonthIncomeStatToUnloadConvert {

    GlMonthIncomeStatToUnloadConvert INSTANCE = Mappers.getMapper(GlMonthIncomeStatToUnloadConvert.class);

    /**
     * Order is preserved, and a null list returns null.
     */
    List<GlUnloadIncome> to(List<GlMonthIncomeStat> rows);
}
