/*
 * Maps a list of GlAsliprInfo rows to GlUnloadAsliprInfo rows, copying same-named properties and
 * dropping the rest.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlAsliprInfo;
import com.dalnovex.accounting.dbmodel.GlUnloadAsliprInfo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 资产负债日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlAsliprInfoToUnloadConvert {

    GlAsliprInfoToUnloadConvert INSTANCE = Mappers.getMapper(GlAsliprInfoToUnloadConvert.class);

    /**
     * The element mapping is generated. Order is preserved, and a null list returns null.
     */
    List<GlUnloadAsliprInfo> to(List<GlAsliprInfo> rows);
}
