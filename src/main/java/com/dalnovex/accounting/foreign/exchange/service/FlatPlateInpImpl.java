/*
 * First intraday flattening. Postings are netted per transaction reference and currency, and any
 * difference goes to the parameter's exposure GL code under flat type 1, the INP code.
 */
package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlPost;

import org.springframework.stereotype.Service;

/**
 * 第一次平盘：同一交易同一币种借贷不平(外币兑换)的，以币种敞口科目轧平
 */
@Service("flatPlateInpImpl")
public class FlatPlateInpImpl extends AbstractFlatPlateService {

    @Override
    protected String groupKey(GlPost glPost) {
        return glPost.getReference() + "|" + glPost.getCcy();
    }

    @Override
    protected String flatGlCode(GlFlatPlateParam glFlatPlateParam) {
        return glFlatPlateParam.getGlCode();
    }

    @Override
    protected String flatType() {
        return "1";
    }
}
