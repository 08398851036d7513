/*
 * Copies a GlPost into a GlPostHist, and turns GlPostHist rows, one at a time or as a list, back
 * into GlPost, matching properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlPostHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 总账分录转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlPostToGLPostHistConvert {

    GlPostToGLPostHistConvert INSTANCE = Mappers.getMapper(GlPostToGLPostHistConvert.class);

    GlPostHist to(GlPost row);

    GlPost from(GlPostHist row);

    /**
     * Calls the single-row from for each element, keeping order.
     */
    List<GlPost> from(List<GlPostHist> rows);
}
