/*
 * Maps a list of GlIncomeStatement rows to GlUnloadIncome rows, copying same-named properties
 * only.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlIncomeStatement;
import com.dalnovex.accounting.dbmodel.GlUnloadIncome;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 损益日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlIncomeStatementToUnloadConvert {

    GlIncomeStatementToUnloadConvert INSTANCE = Mappers.getMapper(GlIncomeStatementToUnloadConvert.class);

    /**
     * The target type GlUnloadIncome is also produced from GlMonthIncomeStat rows. A change to it
     * affects both conversions.
     */
    List<GlUnloadIncome> to(List<GlIncomeStatement> rows);
}
