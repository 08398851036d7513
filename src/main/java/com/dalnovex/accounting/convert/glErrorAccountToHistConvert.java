/*
 * Converts a list of error account entry detail rows into history rows, copying each element's
 * properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlErrorAccountPostDetail;
import com.dalnovex.accounting.dbmodel.GlErrorAccountPostHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 差错账务明细转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface glErrorAccountToHistConvert {

    /**
     * Single shared generated instance, looked up by the interface's own lower-case name.
     */
    glErrorAccountToHistConvert INSTANCE = Mappers.getMapper(glErrorAccountToHistConvert.class);

    /**
     * One history row per detail row, in order. A null list returns null.
     */
    List<GlErrorAccountPostHist> to(List<GlErrorAccountPostDetail> rows);
}
