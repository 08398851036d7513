/*
 * Converts lists of BsGlPost to GlSystemSettlePost and back, matching properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 会计分录转系统间清算分录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlPostToGlSystemSettlePostConvert {

    BsGlPostToGlSystemSettlePostConvert INSTANCE = Mappers.getMapper(BsGlPostToGlSystemSettlePostConvert.class);

    /**
     * Only list methods exist, so MapStruct generates each element mapping. Fields that exist on
     * only one side are lost on a to-then-from round trip.
     */
    List<GlSystemSettlePost> to(List<BsGlPost> bsGlPosts);

    List<BsGlPost> from(List<GlSystemSettlePost> glSystemSettlePosts);
}
