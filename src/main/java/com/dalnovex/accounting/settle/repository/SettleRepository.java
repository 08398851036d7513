/*
 * Read access to settlement subjects, with statements resolved under the SettleSubject namespace.
 */
package com.dalnovex.accounting.settle.repository;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 清算科目(settle_subject)
 */
@Repository
public class SettleRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.SettleSubject";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 清算科目，每项为"科目,序号"；无序号的科目为null
     */
    public List<String> listSettleSubjectSeqno() {
        // Takes no parameter; the caller has to split each returned string on the comma.
        return selectList("listSettleSubjectSeqno");
    }
}
