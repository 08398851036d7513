/*
 * Maps a list of GlBusinessSituation rows to GlUnloadSituation rows, copying properties by name
 * and ignoring unmatched ones.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlBusinessSituation;
import com.dalnovex.accounting.dbmodel.GlUnloadSituation;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 业务状况日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlBusinessSituationToUnloadConvert {

    GlBusinessSituationToUnloadConvert INSTANCE = Mappers.getMapper(GlBusinessSituationToUnloadConvert.class);

    /**
     * The output keeps the input order. A null input gives null.
     */
    List<GlUnloadSituation> to(List<GlBusinessSituation> rows);
}
