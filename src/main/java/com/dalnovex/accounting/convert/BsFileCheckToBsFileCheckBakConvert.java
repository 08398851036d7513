/*
 * MapStruct interface that maps each file check row to a backup row by matching property names.
 * Unmapped target properties are ignored without warning, and INSTANCE gives the generated
 * implementation.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckBak;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 文件检查登记转备份
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface BsFileCheckToBsFileCheckBakConvert {

    BsFileCheckToBsFileCheckBakConvert INSTANCE = Mappers.getMapper(BsFileCheckToBsFileCheckBakConvert.class);

    List<BsFileCheckBak> to(List<BsFileCheck> rows);
}
