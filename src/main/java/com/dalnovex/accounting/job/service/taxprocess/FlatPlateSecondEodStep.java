/*
 * Runs the second flat-plate pass over chunks of GL account rows, following the same path as the
 * first pass but through the flatPlateSecondEodImpl service. The service returns transactions as
 * first and postings as second. Both lists are stored in one new transaction: transactions first,
 * then postings after any null index id is filled from the GL post sequence. A failure in either
 * insert rolls back the pair and rethrows.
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

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * @description 平盘二次批量作业
 */

@Service("flatPlateSecondEodStep")
public class FlatPlateSecondEodStep extends BaseSegmentStep<GlAcct, GlAcct> {

    /**
     * Injected by name to get the second-pass implementation, since the first-pass step injects
     * another bean of this same type.
     */
    @Resource(name = "flatPlateSecondEodImpl")
    private AbstractFlatPlateService flatPlateSecondEodImpl;
    @Resource
    private GlFlatPlateTranDao glFlatPlateTranDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private PlatformTransactionManager transactionManager;


    @Override
    public void writeChunk(StepContext stepContext, List<GlAcct> glAcctList) {
        // 初始化
        List<GlPost> fpGlPosts = new ArrayList<GlPost>();
        List<GlFlatPlateTran> glFlatPlateTrans = new ArrayList<GlFlatPlateTran>();

        // 平盘交易生成
        if (BusiUtil.isNotNull(glAcctList)) {
            // Skipped for a null or empty chunk, which leaves both lists empty so neither insert
            // runs; this call sits outside the transaction opened below.
            TwoTuple<List<GlFlatPlateTran>, List<GlPost>> twoTupleSecond = flatPlateSecondEodImpl.doFlatPlate(glAcctList, true);
            glFlatPlateTrans.addAll(twoTupleSecond.first);
            fpGlPosts.addAll(twoTupleSecond.second);
        }

        // 指定新开事务
        TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // A new transaction is started even if the caller already holds one, so one chunk's
        // rollback does not undo another chunk's commit.
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

        // 数据入库
        try {
            if (BusiUtil.isNotNull(glFlatPlateTrans)) {
                glFlatPlateTranDao.insertAddBatch(glFlatPlateTrans);
            }
            if (BusiUtil.isNotNull(fpGlPosts)) {
                for (GlPost fpGlPost : fpGlPosts) {
                    // Existing index ids are kept, so sequence values are consumed only for
                    // postings the service left without one.
                    fpGlPost.setIndexId(Objects.isNull(fpGlPost.getIndexId()) ? GlSequences.getGlPostIndex() : fpGlPost.getIndexId());
                }
                glPostDao.insertAddBatch(fpGlPosts);
            }
            // 提交事务
            transactionManager.commit(transactionStatus);
        } catch (Exception e) {
            // 回滚事务
            transactionManager.rollback(transactionStatus);
            // The exception is passed on after rollback, so the step fails visibly rather than
            // silently dropping the chunk.
            throw e;
        }
    }
}
