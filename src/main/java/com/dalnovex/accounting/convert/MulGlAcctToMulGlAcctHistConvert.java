/*
 * Creates a multi-layer ledger account history row from a live account row, copying same-named
 * properties one for one.
 */
package com.dalnovex.accounting.convert;

import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlAcctHist;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * 多层账账户转历史
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MulGlAcctToMulGlAcctHistConvert {

    /**
     * Generated mapper looked up once per class loader.
     */
    MulGlAcctToMulGlAcctHistConvert INSTANCE = Mappers.getMapper(MulGlAcctToMulGlAcctHistConvert.class);

    /**
     * Properties found only on the history class stay null.
     */
    MulGlAcctHist to(MulGlAcct row);
}
