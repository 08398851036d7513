/*
 * Second intraday flattening. Postings are netted per reference, company and currency, so one
 * transaction's entries across a company's branches offset, and any remainder goes to the
 * settlement GL code under type 2.
 */
package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlPost;

import org.springframework.stereotype.Service;

/**
 * 第二次平盘：归集到同一法人(经营主体)，同一交易同一法人同一币种借贷不平的，以往来清算科目轧平
 */
@Service("flatPlateSecondInpImpl")
public class FlatPlateSecondInpImpl extends AbstractFlatPlateService {

    @Override
    protected String groupKey(GlPost glPost) {
        return glPost.getReference() + "|" + glPost.getCompany() + "|" + glPost.getCcy();
    }

    @Override
    protected String flatGlCode(GlFlatPlateParam glFlatPlateParam) {
        return glFlatPlateParam.getSettleGlCode();
    }

    @Override
    protected String flatType() {
        return "2";
    }
}
