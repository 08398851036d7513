/*
 * Builds a GlProdAcctBalError from one GlProdAcctBalModel file row by copying same-named
 * properties. Error-only properties stay unset.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdAcctBalError;
import com.dalnovex.accounting.model.GlProdAcctBalModel;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 产品分户余额文件行转失败流水
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdAcctBalModelToGlProdAcctBalErrorConvert {

    GlProdAcctBalModelToGlProdAcctBalErrorConvert INSTANCE = Mappers.getMapper(GlProdAcctBalModelToGlProdAcctBalErrorConvert.class);

    /**
     * A null model returns null.
     */
    GlProdAcctBalError to(GlProdAcctBalModel glProdAcctBalModel);
}
