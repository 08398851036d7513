/*
 * Maps a list of multi-layer daily business situation rows onto situation unload records, copying
 * each element's same-named properties.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadSituation;
import com.dalnovex.accounting.dbmodel.MulGlBusinessSituation;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账业务状况日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlBussSituationToUnloadConvert {

    /**
     * Generated implementation, created once and reused.
     */
    MulGlBussSituationToUnloadConvert INSTANCE = Mappers.getMapper(MulGlBussSituationToUnloadConvert.class);

    /**
     * One record per input row, in input order. Null input returns null.
     */
    List<GlUnloadSituation> to(List<MulGlBusinessSituation> rows);
}
