/*
 * Maps a list of BsGlPost rows to MulBuPost rows, copying properties whose names match and
 * ignoring the rest.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.MulBuPost;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 会计分录转跨业务单元分录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlPostToMulBuPostConvert {

    BsGlPostToMulBuPostConvert INSTANCE = Mappers.getMapper(BsGlPostToMulBuPostConvert.class);

    /**
     * A null input list returns null, not an empty list.
     */
    List<MulBuPost> to(List<BsGlPost> bsGlPosts);
}
