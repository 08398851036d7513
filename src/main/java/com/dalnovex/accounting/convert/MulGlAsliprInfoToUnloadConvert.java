/*
 * Converts a list of multi-layer daily balance sheet rows into unload records, mapping each
 * element by property name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadAsliprInfo;
import com.dalnovex.accounting.dbmodel.MulGlAsliprInfo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账资产负债日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlAsliprInfoToUnloadConvert {

    /**
     * Single stateless mapper instance shared across calls.
     */
    MulGlAsliprInfoToUnloadConvert INSTANCE = Mappers.getMapper(MulGlAsliprInfoToUnloadConvert.class);

    /**
     * A null list gives null and an empty list gives an empty list. Order and count are preserved.
     */
    List<GlUnloadAsliprInfo> to(List<MulGlAsliprInfo> rows);
}
