/*
 * Copies a BsGlTranHist into a new GlErrorLog by matching property names. Log properties with no
 * counterpart on the source stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorLog;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 交易流水转异常日志
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTranHistToGlErrorLogConvert {

    BsGlTranHistToGlErrorLogConvert INSTANCE = Mappers.getMapper(BsGlTranHistToGlErrorLogConvert.class);

    /**
     * Null input returns null.
     */
    GlErrorLog to(BsGlTranHist bsGlTranHist);
}
