/*
 * Maps a profit statement file line onto the older ledger report row. It renames the currency code
 * and copies every other property that shares a name.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementOld;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 利润表文件行转为原总账报表行(币种代码即币种；余额、发生额由项目前缀定)
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface GlProfitsStatementSourceToGlProfitsStatementOldConvert {

    /**
     * Generated implementation, looked up once and reused.
     */
    GlProfitsStatementSourceToGlProfitsStatementOldConvert INSTANCE = Mappers.getMapper(GlProfitsStatementSourceToGlProfitsStatementOldConvert.class);

    /**
     * Writes currCode into ccy. If the target also has a currCode property, that property is still
     * filled by name. All other differences in naming are dropped silently.
     */
    @Mapping(source = "currCode", target = "ccy")
    GlProfitsStatementOld to(GlProfitsStatementSource source);
}
