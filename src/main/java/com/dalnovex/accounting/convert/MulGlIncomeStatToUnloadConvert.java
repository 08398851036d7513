/*
 * Converts multi-layer daily income statement rows into income unload records, element by element,
 * by matching property names.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadIncome;
import com.dalnovex.accounting.dbmodel.MulGlIncomeStat;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账损益日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlIncomeStatToUnloadConvert {

    /**
     * Shared generated mapper with no state.
     */
    MulGlIncomeStatToUnloadConvert INSTANCE = Mappers.getMapper(MulGlIncomeStatToUnloadConvert.class);

    /**
     * Null input yields null. Unload properties with no same-named source stay unset.
     */
    List<GlUnloadIncome> to(List<MulGlIncomeStat> rows);
}
