/*
 * Builds a TranHistMappingEntity from a GlLedgerModuleEntity, copying only properties whose names
 * match. Every other property of the result stays unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.engine.entity.TranHistMappingEntity;
import com.dalnovex.accounting.ledger.entity.GlLedgerModuleEntity;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分户转产品映射的查询键
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranHistMappingEntityToGlLedgerAcctBalConvert {

    BsGlTranHistMappingEntityToGlLedgerAcctBalConvert INSTANCE = Mappers.getMapper(BsGlTranHistMappingEntityToGlLedgerAcctBalConvert.class);

    /**
     * Takes a GlLedgerModuleEntity and returns a new TranHistMappingEntity. Null input returns
     * null.
     */
    TranHistMappingEntity from(GlLedgerModuleEntity glLedgerModuleEntity);
}
