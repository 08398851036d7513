/*
 * Moves a batch of inter-system settlement check detail rows into history form, element by
 * element. Each element's properties are copied by name, and history-only properties are left
 * unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystemSettleDetailHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 系统间清算核对明细转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlSystemSettleCheckDetailToGlSystemSettleDetailHistConvert {

    /**
     * Generated mapper shared across calls; it holds no state.
     */
    GlSystemSettleCheckDetailToGlSystemSettleDetailHistConvert INSTANCE = Mappers.getMapper(GlSystemSettleCheckDetailToGlSystemSettleDetailHistConvert.class);

    /**
     * Output order and size match the input. A null list gives null, and a null element becomes a
     * null entry.
     */
    List<GlSystemSettleDetailHist> to(List<GlSystemSettleCheckDetail> rows);
}
