/*
 * End-of-day flattening. Balance postings built from accounts are netted per branch and currency,
 * and any difference goes to the parameter's exposure GL code under flat type 3, the EOD code.
 */
package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlPost;

import org.springframework.stereotype.Service;

/**
 * 日终平盘：同一机构同一币种的账户余额合计不平的，以币种敞口科目轧平
 */
@Service("flatPlateEodImpl")
public class FlatPlateEodImpl extends AbstractFlatPlateService {

    @Override
    protected String groupKey(GlPost glPost) {
        return glPost.getBranch() + "|" + glPost.getCcy();
    }

    @Override
    protected String flatGlCode(GlFlatPlateParam glFlatPlateParam) {
        return glFlatPlateParam.getGlCode();
    }

    @Override
    protected String flatType() {
        return "3";
    }
}
