/*
 * Converts monthly multi-layer business situation rows into the situation unload record also
 * produced from daily rows, copying same-named properties.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadSituation;
import com.dalnovex.accounting.dbmodel.MulGlMonthSituation;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账业务状况月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlMonthSituationToUnloadConvert {

    /**
     * Shared generated mapper instance.
     */
    MulGlMonthSituationToUnloadConvert INSTANCE = Mappers.getMapper(MulGlMonthSituationToUnloadConvert.class);

    /**
     * A null list returns null. Each element maps independently by property name.
     */
    List<GlUnloadSituation> to(List<MulGlMonthSituation> rows);
}
