/*
 * Maps a standard code to a GL code and an internal account sequence number through
 * gl_standard_acct.
 */
package com.dalnovex.accounting.standardacct.service;

import com.dalnovex.accounting.dbmodel.GlStandardAcct;
import com.dalnovex.accounting.engine.dao.impl.GlStandardAcctDao;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 标准科目(gl_standard_acct)查询
 */
@Service
public class GlStandardAcctServiceImpl implements IGlStandardAcctService {

    @Resource
    private GlStandardAcctDao glStandardAcctDao;

    @Override
    public TwoTuple<String, String> findSubjectCodAndSeqNo(String standardCode) {
        GlStandardAcct key = new GlStandardAcct();
        key.setStandardCode(standardCode);
        GlStandardAcct standardAcct = glStandardAcctDao.selectByPrimaryKey(key);
        // A missing row is not an error, and no exception is thrown.
        if (standardAcct == null) {
            return new TwoTuple<>(standardCode, null);
        }
        return new TwoTuple<>(standardAcct.getGlCode(), standardAcct.getSeqNo());
    }

    @Override
    public TwoTuple<String, String> findSubjectCodAndSeqNo(String standardCode, String seqNo) {
        TwoTuple<String, String> subject = findSubjectCodAndSeqNo(standardCode);
        // Example: a registered code with sequence 003 returns 003 whatever seqNo is given. A
        // registered code without a sequence, or an unregistered code, returns the given seqNo.
        return new TwoTuple<>(subject.first, subject.second == null ? seqNo : subject.second);
    }
}
