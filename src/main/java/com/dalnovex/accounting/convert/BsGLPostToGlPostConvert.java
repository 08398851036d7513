/*
 * Maps a list of GlPost rows to new BsGlPost rows by matching property names. Target properties
 * with no source of the same name stay unset, with no warning.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlPost;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 总账分录转当日入账分录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGLPostToGlPostConvert {

    BsGLPostToGlPostConvert INSTANCE = Mappers.getMapper(BsGLPostToGlPostConvert.class);

    /**
     * No single-row method is declared, so MapStruct generates the per-element copy itself. A null
     * list returns null.
     */
    List<BsGlPost> from(List<GlPost> glPosts);
}
