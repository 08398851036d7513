/*
 * Converts a list of multi-layer ledger entries into history entries, mapping each element by
 * property name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.dbmodel.MulGlPostHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账分录转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlPostToMulGlPostHistConvert {

    /**
     * Shared generated mapper, created on first use.
     */
    MulGlPostToMulGlPostHistConvert INSTANCE = Mappers.getMapper(MulGlPostToMulGlPostHistConvert.class);

    /**
     * Output order and count match the input. A null list yields null.
     */
    List<MulGlPostHist> to(List<MulGlPost> rows);
}
