/*
 * Converts a whole list of daily profit statement rows into unload records in one call. The
 * generated code maps each element by matching property names.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProfitsStatement;
import com.dalnovex.accounting.dbmodel.GlUnloadProfits;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 利润日报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProfitsStatementToUnloadConvert {

    /**
     * Single shared instance of the generated mapper.
     */
    GlProfitsStatementToUnloadConvert INSTANCE = Mappers.getMapper(GlProfitsStatementToUnloadConvert.class);

    /**
     * A null list returns null and an empty list returns an empty list. The output keeps the input
     * order, one record per row.
     */
    List<GlUnloadProfits> to(List<GlProfitsStatement> rows);
}
