/*
 * Copies a GlAsliprInfoSource row into a GlAsliprInfoOld by matching names. The currency code is
 * the one property that is renamed.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoOld;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 资产负债报表文件行转为原总账报表行(币种代码即币种)
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlAsliprInfoSourceToGlAsliprInfoOldConvert {

    GlAsliprInfoSourceToGlAsliprInfoOldConvert INSTANCE = Mappers.getMapper(GlAsliprInfoSourceToGlAsliprInfoOldConvert.class);

    /**
     * Explicitly routes currCode into ccy. The two names differ, so without this line ccy would be
     * left unset without any warning.
     */
    @Mapping(source = "currCode", target = "ccy")
    GlAsliprInfoOld to(GlAsliprInfoSource source);
}
