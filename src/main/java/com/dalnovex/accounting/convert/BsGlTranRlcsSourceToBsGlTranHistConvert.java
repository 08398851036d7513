/*
 * Turns one GlTranHistRlcs source row into a BsGlTranHist, copying properties whose names match
 * and leaving the rest unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlTranHistRlcs;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * RLCS系统源表流水转为交易流水
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranRlcsSourceToBsGlTranHistConvert {

    BsGlTranRlcsSourceToBsGlTranHistConvert INSTANCE = Mappers.getMapper(BsGlTranRlcsSourceToBsGlTranHistConvert.class);

    /**
     * Returns null for a null source row.
     */
    BsGlTranHist to(GlTranHistRlcs source);
}
