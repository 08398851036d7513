/*
 * Creates a BsGlTaxPrePostHist from a BsGlTaxPrePost by copying same-named properties. Unmatched
 * target properties are silently ignored.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePostHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 价税分离预处理转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsGlTaxPrePostToBsGlTaxPrePostHistConvert {

    /**
     * The generated Impl class must be on the classpath, or initializing this interface fails.
     */
    BsGlTaxPrePostToBsGlTaxPrePostHistConvert INSTANCE = Mappers.getMapper(BsGlTaxPrePostToBsGlTaxPrePostHistConvert.class);

    BsGlTaxPrePostHist to(BsGlTaxPrePost row);
}
