/*
 * Converts between BsGlTranHist and GlTranHistT24 in both directions by same-named properties. A
 * list form exists only for the BsGlTranHist-to-GlTranHistT24 direction.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlTranHistT24;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 核心系统源表流水与交易流水互转
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranT24SourceToBsGlTranHistConvert {

    BsGlTranT24SourceToBsGlTranHistConvert INSTANCE = Mappers.getMapper(BsGlTranT24SourceToBsGlTranHistConvert.class);

    GlTranHistT24 from(BsGlTranHist bsGlTranHist);

    /**
     * Reuses the single-row from for each element and keeps order. A null list returns null.
     */
    List<GlTranHistT24> from(List<BsGlTranHist> bsGlTranHists);

    BsGlTranHist to(GlTranHistT24 glTranHistT24);
}
