/*
 * Builds a GlErrorLedgerInfo from a GlLedgerModuleEntity by copying properties whose names match.
 * Error properties with no matching source stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlErrorLedgerInfo;
import com.dalnovex.accounting.ledger.entity.GlLedgerModuleEntity;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 分户转分户余额导入错误
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlLedgerAcctToGlErrorLedgerInfoHistConvert {

    GlLedgerAcctToGlErrorLedgerInfoHistConvert INSTANCE = Mappers.getMapper(GlLedgerAcctToGlErrorLedgerInfoHistConvert.class);

    /**
     * Null input returns null.
     */
    GlErrorLedgerInfo to(GlLedgerModuleEntity glLedgerModuleEntity);
}
