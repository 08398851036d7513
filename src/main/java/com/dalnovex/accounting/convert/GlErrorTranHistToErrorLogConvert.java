/*
 * Maps lists of GlErrorTranHist to GlErrorLog by copying same-named properties. Any value kept
 * from the failed row, such as its sequence number, carries over only because the names on both
 * types are identical.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 失败交易流水转异常日志，日志保留失败流水的序号
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlErrorTranHistToErrorLogConvert {

    GlErrorTranHistToErrorLogConvert INSTANCE = Mappers.getMapper(GlErrorTranHistToErrorLogConvert.class);

    /**
     * The per-element mapping is generated, because no single-row method is declared.
     */
    List<GlErrorLog> to(List<GlErrorTranHist> glErrorTranHists);
}
