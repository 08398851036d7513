/*
 * Builds an error log entry from an unposted-entry record, mapping the sequence number back to its
 * ledger name and copying the other matching properties.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 未生成分录记录转异常日志
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlUngenpostHistToErrorLogConvert {

    /**
     * Stateless generated mapper, shared by all callers.
     */
    GlUngenpostHistToErrorLogConvert INSTANCE = Mappers.getMapper(GlUngenpostHistToErrorLogConvert.class);

    /**
     * Copies seqNo into glSeqNo, which reverses the renaming done when the unposted record was
     * created from a transaction row.
     */
    @Mapping(target = "glSeqNo", source = "seqNo")
    GlErrorLog to(GlUngenpostHist glUngenpostHist);
}
