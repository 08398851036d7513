/*
 * Creates GlErrorTranHist records from BsGlTranHist rows, one at a time or as a list, by copying
 * properties whose names match.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 交易流水转待处理错误流水
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranHistToGlErrorTranHistConvert {

    BsGlTranHistToGlErrorTranHistConvert INSTANCE = Mappers.getMapper(BsGlTranHistToGlErrorTranHistConvert.class);

    GlErrorTranHist to(BsGlTranHist bsGlTranHist);

    /**
     * Invokes the single-row to for each element, keeping order. A null list returns null.
     */
    List<GlErrorTranHist> to(List<BsGlTranHist> bsGlTranHists);
}
