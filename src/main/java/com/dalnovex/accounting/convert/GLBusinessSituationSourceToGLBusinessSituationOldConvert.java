/*
 * Copies a GlBusinessSituationSource row into a GlBusinessSituationOld, matching properties by
 * name. The one exception is the currency code, whose name differs between the types.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationOld;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 业务状况表文件行转为原总账报表行(币种代码即币种)
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GLBusinessSituationSourceToGLBusinessSituationOldConvert {

    GLBusinessSituationSourceToGLBusinessSituationOldConvert INSTANCE = Mappers.getMapper(GLBusinessSituationSourceToGLBusinessSituationOldConvert.class);

    /**
     * Routes currCode into ccy. Because the names differ and unmapped targets are ignored,
     * removing this line would leave ccy unset with no build warning.
     */
    @Mapping(source = "currCode", target = "ccy")
    GlBusinessSituationOld to(GlBusinessSituationSource source);
}
