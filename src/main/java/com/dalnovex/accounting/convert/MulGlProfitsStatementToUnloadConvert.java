/*
 * Maps daily multi-layer profit statement rows onto profit unload records, copying each element's
 * same-named properties.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadProfits;
import com.dalnovex.accounting.dbmodel.MulGlProfitsStatement;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账利润日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlProfitsStatementToUnloadConvert {

    /**
     * Single stateless generated instance.
     */
    MulGlProfitsStatementToUnloadConvert INSTANCE = Mappers.getMapper(MulGlProfitsStatementToUnloadConvert.class);

    /**
     * Null input returns null and an empty list returns an empty list. Unmatched unload properties
     * stay unset.
     */
    List<GlUnloadProfits> to(List<MulGlProfitsStatement> rows);
}
