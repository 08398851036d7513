/*
 * Turns a transaction history row into an unposted-entry record, renaming the sequence number and
 * copying every other property that shares a name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 交易流水转未生成分录记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlTranHistToGlUngenPostConvert {

    /**
     * Generated implementation, loaded once and shared.
     */
    GlTranHistToGlUngenPostConvert INSTANCE = Mappers.getMapper(GlTranHistToGlUngenPostConvert.class);

    /**
     * The source glSeqNo lands in the target seqNo. Without this line the sequence number would be
     * lost, because the names differ.
     */
    @Mapping(target = "seqNo", source = "glSeqNo")
    GlUngenpostHist to(BsGlTranHist bsGlTranHist);
}
