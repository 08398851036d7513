/*
 * Copies one product balance summary row into its history row by matching property names. History
 * properties with no same-named source property are left unset, without a build warning.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdBalSum;
import com.dalnovex.accounting.dbmodel.GlProdBalSumHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 汇总机构产品余额转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdBalSumToGlProdBalSumHistConvert {

    /**
     * Holds the generated implementation, which is loaded once by class name; all callers share
     * this single stateless instance.
     */
    GlProdBalSumToGlProdBalSumHistConvert INSTANCE = Mappers.getMapper(GlProdBalSumToGlProdBalSumHistConvert.class);

    /**
     * Returns null for a null row; otherwise it returns a new history object.
     */
    GlProdBalSumHist to(GlProdBalSum row);
}
