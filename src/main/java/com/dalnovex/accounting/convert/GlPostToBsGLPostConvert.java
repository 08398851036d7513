/*
 * Converts GlPost to BsGlPost, one at a time or as a list, and converts BsGlPost lists back to
 * GlPost, matching properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlPost;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 总账分录与当日入账分录互转
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlPostToBsGLPostConvert {

    GlPostToBsGLPostConvert INSTANCE = Mappers.getMapper(GlPostToBsGLPostConvert.class);

    BsGlPost to(GlPost glPost);

    /**
     * Reuses the single-row to for each element.
     */
    List<BsGlPost> to(List<GlPost> glPosts);

    /**
     * The element mapping is generated. Fields found on only one type are lost on a round trip.
     */
    List<GlPost> from(List<BsGlPost> bsGlPosts);
}
