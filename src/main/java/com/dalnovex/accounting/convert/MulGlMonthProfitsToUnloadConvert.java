/*
 * Maps monthly multi-layer profit rows onto the profit unload record shared with the daily profit
 * mappers, matching properties by name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlUnloadProfits;
import com.dalnovex.accounting.dbmodel.MulGlMonthProfits;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账利润月报转卸数记录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlMonthProfitsToUnloadConvert {

    /**
     * Single generated instance reused by every caller.
     */
    MulGlMonthProfitsToUnloadConvert INSTANCE = Mappers.getMapper(MulGlMonthProfitsToUnloadConvert.class);

    /**
     * One unload record per row, in order. Properties present only on the unload class are left
     * unset.
     */
    List<GlUnloadProfits> to(List<MulGlMonthProfits> rows);
}
