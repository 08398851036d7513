/*
 * Copies a BsGlTaxPost into a new BsGlTaxPostHist by matching property names. Properties that
 * exist only on the history type keep their default values.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTaxPost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPostHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 价税分离记录转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTaxPostToBsGlTaxPostHistConvert {

    BsGlTaxPostToBsGlTaxPostHistConvert INSTANCE = Mappers.getMapper(BsGlTaxPostToBsGlTaxPostHistConvert.class);

    /**
     * Returns null when row is null.
     */
    BsGlTaxPostHist to(BsGlTaxPost row);
}
