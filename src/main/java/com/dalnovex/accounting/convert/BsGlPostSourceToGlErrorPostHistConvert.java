/*
 * Builds one GlErrorPostHist from a BsGlPostSource by copying same-named properties. Error-only
 * properties on the target are left unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 原始会计分录转入账失败分录
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlPostSourceToGlErrorPostHistConvert {

    /**
     * Mappers.getMapper loads the generated Impl class once, when the interface is first
     * initialized.
     */
    BsGlPostSourceToGlErrorPostHistConvert INSTANCE = Mappers.getMapper(BsGlPostSourceToGlErrorPostHistConvert.class);

    GlErrorPostHist to(BsGlPostSource bsGlPostSource);
}
