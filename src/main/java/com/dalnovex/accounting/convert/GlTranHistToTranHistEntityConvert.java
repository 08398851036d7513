/*
 * Copies a self-operated account transaction row into the internal transaction entity used by the
 * intra package, matching properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlTranHist;
import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 自营账户交易流水转交易实体
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlTranHistToTranHistEntityConvert {

    /**
     * Single shared generated mapper.
     */
    GlTranHistToTranHistEntityConvert INSTANCE = Mappers.getMapper(GlTranHistToTranHistEntityConvert.class);

    /**
     * Entity properties with no same-named source stay null. A null input returns null.
     */
    TranHistEntity to(GlTranHist glTranHist);
}
