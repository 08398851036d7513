/*
 * Copies a parsed profit statement file line into an error row, so the line's data can be stored
 * when parsing fails. Only properties named alike on both classes carry across.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementError;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 利润表文件行转为解析错误行
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProfitsStatementSourceToGlProfitsStatementErrorConvert {

    /**
     * Stateless generated mapper shared by all callers.
     */
    GlProfitsStatementSourceToGlProfitsStatementErrorConvert INSTANCE = Mappers.getMapper(GlProfitsStatementSourceToGlProfitsStatementErrorConvert.class);

    /**
     * Error-specific properties, such as a reason field if the error class has one, are not filled
     * here and are left to the caller; a null source gives null.
     */
    GlProfitsStatementError to(GlProfitsStatementSource source);
}
