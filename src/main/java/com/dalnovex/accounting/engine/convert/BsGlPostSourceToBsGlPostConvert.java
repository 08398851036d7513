/*
 * MapStruct mapper that copies same-named properties between posting rows and their raw source
 * rows, in both directions. Target properties with no matching source property are left unset and
 * not reported.
 */
package com.dalnovex.accounting.engine.convert;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 原始会计分录与入账分录互转
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlPostSourceToBsGlPostConvert {

    /**
     * A single generated implementation, obtained once through the MapStruct factory and shared by
     * all callers.
     */
    BsGlPostSourceToBsGlPostConvert INSTANCE = Mappers.getMapper(BsGlPostSourceToBsGlPostConvert.class);

    /**
     * MapStruct builds the list result by applying the single-row from method to each element.
     */
    List<BsGlPostSource> from(List<BsGlPost> bsGlPosts);

    BsGlPostSource from(BsGlPost bsGlPost);

    BsGlPost to(BsGlPostSource bsGlPostSource);
}
