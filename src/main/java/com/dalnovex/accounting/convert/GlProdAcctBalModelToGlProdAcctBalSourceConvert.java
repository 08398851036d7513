/*
 * Maps a list of GlProdAcctBalModel file rows to GlProdAcctBalSource rows, copying properties
 * whose names match and ignoring the rest.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProdAcctBalSource;
import com.dalnovex.accounting.model.GlProdAcctBalModel;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 产品分户余额文件行转来源流水
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProdAcctBalModelToGlProdAcctBalSourceConvert {

    GlProdAcctBalModelToGlProdAcctBalSourceConvert INSTANCE = Mappers.getMapper(GlProdAcctBalModelToGlProdAcctBalSourceConvert.class);

    /**
     * The element mapping is generated. Order is kept, and a null list returns null.
     */
    List<GlProdAcctBalSource> to(List<GlProdAcctBalModel> glProdAcctBalModels);
}
