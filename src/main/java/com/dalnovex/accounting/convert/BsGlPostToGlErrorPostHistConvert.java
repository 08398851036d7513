/*
 * Turns BsGlPost rows, one at a time or as a list, into GlErrorPostHist records by copying
 * same-named properties. Properties that BsGlPost lacks stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 会计分录转入账失败分录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlPostToGlErrorPostHistConvert {

    BsGlPostToGlErrorPostHistConvert INSTANCE = Mappers.getMapper(BsGlPostToGlErrorPostHistConvert.class);

    GlErrorPostHist to(BsGlPost bsGlPost);

    /**
     * Delegates to the single-row to for every element, so both paths give identical rows.
     */
    List<GlErrorPostHist> to(List<BsGlPost> bsGlPosts);
}
