/*
 * Copies a GlIncomeStatementSource row into a GlIncomeStatementError by matching property names.
 * Error-only properties stay unset, and currCode is not renamed here.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;
import com.dalnovex.accounting.dbmodel.GlIncomeStatementError;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 利润明细表文件行转为解析错误行
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlIncomeStatementSourceToGlIncomeStatementErrorConvert {

    /**
     * Loaded once when the interface is initialized.
     */
    GlIncomeStatementSourceToGlIncomeStatementErrorConvert INSTANCE = Mappers.getMapper(GlIncomeStatementSourceToGlIncomeStatementErrorConvert.class);

    GlIncomeStatementError to(GlIncomeStatementSource source);
}
