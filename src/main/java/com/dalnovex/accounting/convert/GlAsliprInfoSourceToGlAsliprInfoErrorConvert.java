/*
 * Copies a GlAsliprInfoSource row into a GlAsliprInfoError by same-named properties. Error-only
 * properties stay unset, and currCode is not renamed here.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoError;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 资产负债报表文件行转为解析错误行
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlAsliprInfoSourceToGlAsliprInfoErrorConvert {

    GlAsliprInfoSourceToGlAsliprInfoErrorConvert INSTANCE = Mappers.getMapper(GlAsliprInfoSourceToGlAsliprInfoErrorConvert.class);

    /**
     * A null source returns null.
     */
    GlAsliprInfoError to(GlAsliprInfoSource source);
}
