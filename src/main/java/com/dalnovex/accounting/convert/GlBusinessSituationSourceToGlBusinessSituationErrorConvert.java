/*
 * Copies a GlBusinessSituationSource row into a GlBusinessSituationError by matching property
 * names. No renaming is declared, so currCode reaches the target only if it has a property of that
 * exact name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;
import com.dalnovex.accounting.dbmodel.GlBusinessSituationError;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 业务状况表文件行转为解析错误行
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlBusinessSituationSourceToGlBusinessSituationErrorConvert {

    /**
     * Loaded once through Mappers.getMapper, when the interface is initialized.
     */
    GlBusinessSituationSourceToGlBusinessSituationErrorConvert INSTANCE = Mappers.getMapper(GlBusinessSituationSourceToGlBusinessSituationErrorConvert.class);

    GlBusinessSituationError to(GlBusinessSituationSource source);
}
