/*
 * Copies a self-operated account transaction row into its backup row by property name. Fields that
 * exist only on the backup stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlTranHist;
import com.dalnovex.accounting.dbmodel.GlTranHistBak;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 自营账户交易流水转备份
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlTranHistToGlTranHistBakConvert {

    /**
     * Shared stateless mapper instance.
     */
    GlTranHistToGlTranHistBakConvert INSTANCE = Mappers.getMapper(GlTranHistToGlTranHistBakConvert.class);

    /**
     * Returns null for a null row; otherwise it returns a new backup object.
     */
    GlTranHistBak to(GlTranHist row);
}
