/*
 * MapStruct converter between the account entity and the stored account. Properties with matching
 * names are copied both ways, and target properties without a source are ignored rather than
 * reported.
 */
package com.dalnovex.accounting.intra.glintra.convert;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.intra.glintra.entity.GlIntraAcctEntity;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 自营账户实体与账户表互转
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlIntraAcctEntityToGlIntraAcctConvert {

    GlIntraAcctEntityToGlIntraAcctConvert INSTANCE = Mappers.getMapper(GlIntraAcctEntityToGlIntraAcctConvert.class);

    GlIntraAcctEntity from(GlIntraAcct glIntraAcct);

    GlIntraAcct to(GlIntraAcctEntity glIntraAcctEntity);
}
