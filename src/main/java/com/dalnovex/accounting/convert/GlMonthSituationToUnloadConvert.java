/*
 * Maps a list of GlMonthSituation rows to GlUnloadSituation rows, copying properties whose names
 * match.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlMonthSituation;
import com.dalnovex.accounting.dbmodel.GlUnloadSituation;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 业务状况月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlMonthSituationToUnloadConvert {

    GlMonthSituationToUnloadConvert INSTANCE = Mappers.getMapper(GlMonthSituationToUnloadConvert.class);

    /**
     * The same target type is also produced from daily GlBusinessSituation rows. Keep both
     * conversions in mind when changing it.
     */
    List<GlUnloadSituation> to(List<GlMonthSituation> rows);
}
