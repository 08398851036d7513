/*
 * Maps monthly multi-layer balance sheet rows into the same unload record type that the daily
 * balance sheet mapper produces, copying properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadAsliprInfo;
import com.dalnovex.accounting.dbmodel.MulGlMonthAsliprInfo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账资产负债月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlMonthAsliprInfoToUnloadConvert {

    /**
     * One shared generated instance.
     */
    MulGlMonthAsliprInfoToUnloadConvert INSTANCE = Mappers.getMapper(MulGlMonthAsliprInfoToUnloadConvert.class);

    /**
     * Output keeps the input's order and size. A null list returns null, and a null element maps
     * to a null entry.
     */
    List<GlUnloadAsliprInfo> to(List<MulGlMonthAsliprInfo> rows);
}
