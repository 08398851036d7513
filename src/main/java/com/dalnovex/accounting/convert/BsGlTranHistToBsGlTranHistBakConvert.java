/*
 * Copies lists of BsGlTranHist into BsGlTranHistBak lists and back again, matching properties by
 * name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHistBak;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 业务交易流水转备份
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranHistToBsGlTranHistBakConvert {

    BsGlTranHistToBsGlTranHistBakConvert INSTANCE = Mappers.getMapper(BsGlTranHistToBsGlTranHistBakConvert.class);

    List<BsGlTranHistBak> to(List<BsGlTranHist> rows);

    /**
     * The element mapping is generated. Properties that exist only on BsGlTranHist do not survive
     * a to-then-from round trip.
     */
    List<BsGlTranHist> from(List<BsGlTranHistBak> rows);
}
