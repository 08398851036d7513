package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlPost;

import org.springframework.stereotype.Service;

/**
 * 日间第二次平盘：同一交易同一机构同一币种借贷不平(跨机构)的，以联行清算科目轧平
 */
@Service("flatPlateSecondInpImpl")
public class FlatPlateSecondInpImpl extends AbstractFlatPlateService {

    @Override
    protected String groupKey(GlPost glPost) {
        return glPost.getReference() + "|" + glPost.getBranch() + "|" + glPost.getCcy();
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
