/*
 * Creates general, summary and presume ledger accounts by inserting the caller's objects and
 * returning those same objects. For general and presume accounts it logs the opening program,
 * branch, subject and internal key. updAcctOpen upserts the account-opening record.
 */
package com.dalnovex.accounting.manager;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctOpen;
import com.dalnovex.accounting.dbmodel.GlAcctPresume;
import com.dalnovex.accounting.dbmodel.GlAcctSum;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctOpenDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumDao;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 总账账户与汇总账户的开立：内部键由库表生成
 */
@Component
public class GlAcctManager {

    private static final Logger log = LoggerFactory.getLogger(GlAcctManager.class);

    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlAcctSumDao glAcctSumDao;
    @Resource
    private GlAcctPresumeDao glAcctPresumeDao;
    @Resource
    private GlAcctOpenDao glAcctOpenDao;

    /**
     * 开立总账账户
     *
     * @param programId 开户的程序
     */
    public GlAcct openGlAcct(GlAcct glAcct, String programId) {
        glAcctDao.insert(glAcct);
        // The internal key is read after the insert, so the log shows whatever value the insert
        // left on the object, and the caller gets that same object back.
        log.info("{}开立总账账户{}，机构{}科目{}", programId, glAcct.getInternalKey(), glAcct.getBranch(), glAcct.getGlCode());
        return glAcct;
    }

    /**
     * 开立汇总账户
     */
    public GlAcctSum openGlAcctSum(GlAcctSum glAcctSum) {
        // Unlike the other two open methods, this one takes no program id and writes no log.
        glAcctSumDao.insert(glAcctSum);
        return glAcctSum;
    }

    /**
     * 开立预估账户
     *
     * @param programId 开户的程序
     */
    public GlAcctPresume openGlAcctPresume(GlAcctPresume glAcctPresume, String programId) {
        glAcctPresumeDao.insert(glAcctPresume);
        log.info("{}开立预估账户{}，机构{}科目{}", programId, glAcctPresume.getInternalKey(), glAcctPresume.getBranch(), glAcctPresume.getGlCode());
        return glAcctPresume;
    }

    /**
     * 登记账户的开户信息(激活、再激活)：已登记则更新，否则新登记
     */
    public void updAcctOpen(GlAcctOpen glAcctOpen) {
        // A zero update count is taken to mean that no record exists yet, so a repeat call with
        // the same key updates the record instead of inserting a second one.
        if (glAcctOpenDao.update(glAcctOpen) == 0) {
            glAcctOpenDao.insert(glAcctOpen);
        }
    }
}
