/*
 * Generates flat-plate transactions and posting entries for each chunk of GL account rows and
 * stores both in one new transaction. writeChunk first calls the injected flat-plate service,
 * whose result pair holds the transactions as first and the postings as second. It then opens a
 * fresh transaction, batch-inserts the transactions, fills in missing posting index ids,
 * batch-inserts the postings and commits. Any failure during the inserts rolls back both and
 * rethrows, so each chunk is written whole or not at all.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateTranDao;
import com.dalnovex.accounting.foreign.exchange.service.AbstractFlatPlateService;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 平盘EOD作业
 */
@Service("flatPlateEodStep")
public class FlatPlateEodStep extends BaseSegmentStep<GlAcct, GlAcct> {
    private static final Logger log = LoggerFactory.getLogger(FlatPlateEodStep.class);

    /**
     * Chosen by bean name because the same service type is also injected under the name
     * flatPlateSecondEodImpl for the second pass.
     */
    @Resource(name = "flatPlateEodImpl")
    private AbstractFlatPlateService flatPlateEodImpl;
    @Resource
    private GlFlatPlateTranDao glFlatPlateTranDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private PlatformTransactionManager transactionManager;

    @Override
    public void writeChunk(StepContext batchContext, List<GlAcct> glAcctList) {
        // 初始化
        List<GlPost> fpGlPosts = new ArrayList<GlPost>();
        List<GlFlatPlateTran> glFlatPlateTrans = new ArrayList<GlFlatPlateTran>();

        // 平盘交易生成
        if (BusiUtil.isNotNull(glAcctList)) {
            // Generation runs before the new transaction is opened, so only the inserts below are
            // covered by it; a null or empty account list skips this, leaving both lists empty and
            // nothing inserted.
            TwoTuple<List<GlFlatPlateTran>, List<GlPost>> twoTuple = flatPlateEodImpl.doFlatPlate(glAcctList, true);
            glFlatPlateTrans.addAll(twoTuple.first);
            fpGlPosts.addAll(twoTuple.second);
        }

        // 指定新开事务
        TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // REQUIRES_NEW suspends any transaction already bound to the thread, so this chunk commits
        // or rolls back independently of an outer one.
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

        // 数据入库
        try {
            if (BusiUtil.isNotNull(glFlatPlateTrans)) {
                glFlatPlateTranDao.insertAddBatch(glFlatPlateTrans);
            }
            if (BusiUtil.isNotNull(fpGlPosts)) {
                for (GlPost fpGlPost : fpGlPosts) {
                    // An index id the service already set is kept; only a null id draws a new
                    // value from the GL post sequence, so prebuilt ids are not overwritten.
                    fpGlPost.setIndexId(Objects.isNull(fpGlPost.getIndexId()) ?
                            GlSequences.getGlPostIndex() : fpGlPost.getIndexId());
                }
                glPostDao.insertAddBatch(fpGlPosts);
            }
            // 提交事务
            transactionManager.commit(transactionStatus);
        } catch (Exception e) {
            // 回滚事务
            transactionManager.rollback(transactionStatus);
            // Rethrowing after rollback lets the batch framework see the chunk as failed instead
            // of treating it as written.
            throw e;
        }
    }
}
