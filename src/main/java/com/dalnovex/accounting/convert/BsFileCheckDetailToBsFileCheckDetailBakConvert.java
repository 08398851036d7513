/*
 * MapStruct interface whose generated implementation copies same-named properties from each file
 * check detail row into a backup row. Target properties with no source are silently left unset,
 * and INSTANCE gives the generated mapper.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetailBak;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 文件检查明细转备份
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsFileCheckDetailToBsFileCheckDetailBakConvert {

    BsFileCheckDetailToBsFileCheckDetailBakConvert INSTANCE = Mappers.getMapper(BsFileCheckDetailToBsFileCheckDetailBakConvert.class);

    List<BsFileCheckDetailBak> to(List<BsFileCheckDetail> rows);
}
