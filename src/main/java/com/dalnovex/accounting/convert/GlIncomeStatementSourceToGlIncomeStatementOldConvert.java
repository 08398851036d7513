/*
 * Copies a GlIncomeStatementSource row into a GlIncomeStatementOld by matching names, with one
 * explicit rename for the currency code.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementOld;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 利润明细表文件行转为原总账报表行(币种代码即币种)
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlIncomeStatementSourceToGlIncomeStatementOldConvert {

    GlIncomeStatementSourceToGlIncomeStatementOldConvert INSTANCE = Mappers.getMapper(GlIncomeStatementSourceToGlIncomeStatementOldConvert.class);

    /**
     * currCode feeds ccy, and all other properties still map by identical names. Without this line
     * ccy would stay unset, and the build would give no warning.
     */
    @Mapping(source = "currCode", target = "ccy")
    GlIncomeStatementOld to(GlIncomeStatementSource source);
}
