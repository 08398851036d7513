/*
 * Second end-of-day flattening. Balance postings are netted per company and currency, so branch
 * differences within a company offset, and any remainder goes to the settlement GL code under flat
 * type 4.
 */
package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlPost;

import org.springframework.stereotype.Service;

/**
 * 日终二次平盘：同一法人同一币种的账户余额合计不平的，以往来清算科目轧平
 */
@Service("flatPlateSecondEodImpl")
public class FlatPlateSecondEodImpl extends AbstractFlatPlateService {

    @Override
    protected String groupKey(GlPost glPost) {
        return glPost.getCompany() + "|" + glPost.getCcy();
    }

    @Override
    protected String flatGlCode(GlFlatPlateParam glFlatPlateParam) {
        return glFlatPlateParam.getSettleGlCode();
    }

    @Override
    protected String flatType() {
        return "4";
    }
}
