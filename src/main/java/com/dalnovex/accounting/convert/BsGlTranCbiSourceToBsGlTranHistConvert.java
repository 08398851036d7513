/*
 * Turns one GlTranHistCbi source row into a BsGlTranHist by copying properties with matching
 * names. Fields found only on the source are discarded.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlTranHistCbi;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * CBIB系统源表流水转为交易流水
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranCbiSourceToBsGlTranHistConvert {

    BsGlTranCbiSourceToBsGlTranHistConvert INSTANCE = Mappers.getMapper(BsGlTranCbiSourceToBsGlTranHistConvert.class);

    /**
     * A null source yields null.
     */
    BsGlTranHist to(GlTranHistCbi source);
}
