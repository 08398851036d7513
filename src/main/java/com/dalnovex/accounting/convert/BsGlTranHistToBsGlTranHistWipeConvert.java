/*
 * Rebuilds a BsGlTranHist from a BsGlTranHistWipe row by copying same-named properties. Only this
 * one direction is declared.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHistWipe;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 冲正(X)流水与交易流水互转
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranHistToBsGlTranHistWipeConvert {

    BsGlTranHistToBsGlTranHistWipeConvert INSTANCE = Mappers.getMapper(BsGlTranHistToBsGlTranHistWipeConvert.class);

    /**
     * Properties the wipe row lacks stay unset on the returned BsGlTranHist.
     */
    BsGlTranHist from(BsGlTranHistWipe bsGlTranHistWipe);
}
