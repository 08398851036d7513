/*
 * Converts a list of inter-system settlement check summary rows into history rows, copying each
 * element's same-named properties.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckSum;
import com.dalnovex.accounting.dbmodel.GlSystemSettleSumHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 系统间清算核对汇总转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlSystemSettleCheckSumToGlSystemSettleSumHistConvert {

    /**
     * One generated instance, looked up by class name on first use.
     */
    GlSystemSettleCheckSumToGlSystemSettleSumHistConvert INSTANCE = Mappers.getMapper(GlSystemSettleCheckSumToGlSystemSettleSumHistConvert.class);

    /**
     * A null input list returns null. Otherwise there is one history row per input row, in the
     * same order.
     */
    List<GlSystemSettleSumHist> to(List<GlSystemSettleCheckSum> rows);
}
