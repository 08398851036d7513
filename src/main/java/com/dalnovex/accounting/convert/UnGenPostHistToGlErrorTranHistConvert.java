/*
 * Converts unposted-entry records into failed transaction rows, either one at a time or as a list.
 * The list method delegates to the single-row method, so the sequence-number renaming applies to
 * every element.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 未生成分录记录转失败流水
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface UnGenPostHistToGlErrorTranHistConvert {

    /**
     * Generated mapper shared by all callers.
     */
    UnGenPostHistToGlErrorTranHistConvert INSTANCE = Mappers.getMapper(UnGenPostHistToGlErrorTranHistConvert.class);

    /**
     * Maps each element through the single-row from method below, so each output row gets glSeqNo
     * set. A null list returns null.
     */
    List<GlErrorTranHist> from(List<GlUngenpostHist> glUngenpostHists);

    /**
     * Copies seqNo into glSeqNo and copies other same-named properties directly. A null record
     * gives null.
     */
    @Mapping(target = "glSeqNo", source = "seqNo")
    GlErrorTranHist from(GlUngenpostHist glUngenpostHist);
}
