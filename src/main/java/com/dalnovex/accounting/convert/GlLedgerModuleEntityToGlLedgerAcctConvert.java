/*
 * Builds a GlLedgerAcct from a GlLedgerModuleEntity by matching names, plus one renamed date.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlLedgerAcct;
import com.dalnovex.accounting.ledger.entity.GlLedgerModuleEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分户转分户账账户(头表)，文件日期为账户变动日期
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlLedgerModuleEntityToGlLedgerAcctConvert {

    GlLedgerModuleEntityToGlLedgerAcctConvert INSTANCE = Mappers.getMapper(GlLedgerModuleEntityToGlLedgerAcctConvert.class);

    /**
     * tranDate fills lastChangeDate. Every other property needs an identical name on both sides to
     * be copied.
     */
    @Mapping(target = "lastChangeDate", source = "tranDate")
    GlLedgerAcct to(GlLedgerModuleEntity glLedgerModuleEntity);
}
