/*
 * Turns one GlTranHistIfbm source row into a BsGlTranHist by copying same-named properties. Fields
 * without a match are dropped.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlTranHistIfbm;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * IFBM系统源表流水转为交易流水
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranIfbmSourceToBsGlTranHistConvert {

    /**
     * A single shared instance, created once when the interface is initialized.
     */
    BsGlTranIfbmSourceToBsGlTranHistConvert INSTANCE = Mappers.getMapper(BsGlTranIfbmSourceToBsGlTranHistConvert.class);

    BsGlTranHist to(GlTranHistIfbm source);
}
