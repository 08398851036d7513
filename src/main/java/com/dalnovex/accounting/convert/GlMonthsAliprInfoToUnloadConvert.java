/*
 * Maps a list of GlMonthAsliprInfo rows to GlUnloadAsliprInfo rows by matching property names.
 * Properties without a match are left unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMonthAsliprInfo;
import com.dalnovex.accounting.dbmodel.GlUnloadAsliprInfo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 资产负债月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMonthsAliprInfoToUnloadConvert {

    GlMonthsAliprInfoToUnloadConvert INSTANCE = Mappers.getMapper(GlMonthsAliprInfoToUnloadConvert.class);

    /**
     * Order is preserved, and a null list yields null.
     */
    List<GlUnloadAsliprInfo> to(List<GlMonthAsliprInfo> rows);
}
