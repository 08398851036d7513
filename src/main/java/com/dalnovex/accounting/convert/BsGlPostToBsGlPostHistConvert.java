/*
 * Copies a BsGlPost into a BsGlPostHist and, in the other direction, turns history rows back into
 * BsGlPost rows. Both directions match properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 当日入账分录转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlPostToBsGlPostHistConvert {

    BsGlPostToBsGlPostHistConvert INSTANCE = Mappers.getMapper(BsGlPostToBsGlPostHistConvert.class);

    BsGlPostHist to(BsGlPost row);

    /**
     * 历史分录作当日分录处理
     */
    BsGlPost from(BsGlPostHist row);

    /**
     * Calls the single-row from for each element and keeps the input order.
     */
    List<BsGlPost> from(List<BsGlPostHist> rows);
}
