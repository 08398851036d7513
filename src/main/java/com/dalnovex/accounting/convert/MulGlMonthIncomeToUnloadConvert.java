/*
 * Converts monthly multi-layer income rows into the income unload record type also used for daily
 * rows, copying each element's same-named properties.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadIncome;
import com.dalnovex.accounting.dbmodel.MulGlMonthIncome;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账损益月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlMonthIncomeToUnloadConvert {

    /**
     * Stateless generated mapper, looked up once.
     */
    MulGlMonthIncomeToUnloadConvert INSTANCE = Mappers.getMapper(MulGlMonthIncomeToUnloadConvert.class);

    /**
     * Null in gives null out, and an empty list stays empty.
     */
    List<GlUnloadIncome> to(List<MulGlMonthIncome> rows);
}
