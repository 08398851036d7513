/*
 * Persists the results of intraday posting and accumulates postings into daytime group totals.
 * dbCommit writes all result lists in one transaction that rolls back on any exception.
 * groupForPostTmpAndPostGroup merges postings in memory by a composite key, then adds each merged
 * group onto the stored row with the same key, or inserts it as a new row. Both methods read the
 * run date from the system parameters in GlStor.
 */
package com.dalnovex.accounting.engine;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlMultGroupDaytime;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.dbmodel.MulBuPost;
import com.dalnovex.accounting.engine.dao.MulBuPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDaytimeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateTranDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 日间交易入账结果提交
 */
@Component
public class GroupInpBsGlPostComponent {

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private MulBuPostDao mulBuPostDao;
    @Resource
    private GlFlatPlateTranDao glFlatPlateTranDao;
    @Resource
    private GlSystemSettlePostDao glSystemSettlePostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private IVatService iVatService;
    @Resource
    private GlStor glStor;
    @Resource
    private GlMultGroupDaytimeDao glMultGroupDaytimeDao;

    /**
     * 在一个事务中保存交易流水、会计分录、跨业务单元分录、平盘交易、价税分离记录及系统间清算分录
     */
    @Transactional(rollbackFor = Exception.class)
    public void dbCommit(List<BsGlTranHist> bsGlTranHists, List<BsGlPost> bsGlPosts, List<MulBuPost> mulBuPosts,
                         List<GlFlatPlateTran> glFlatPlateTrans, VatDbEntity vatPreDbEntity, VatDbEntity vatDbEntity,
                         VatDbEntity reversalVatDbEntity, List<GlSystemSettlePost> glSystemSettlePosts) {
        bsGlTranHistDao.insertAddBatch(bsGlTranHists);
        // Postings receive their indexes from GlIndexCommon just before insert.
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPosts));
        mulBuPostDao.insertAddBatch(mulBuPosts);
        // Sequence numbers are fetched in one call sized to the list and assigned by position; the
        // list must be non-null, and an empty list requests zero numbers.
        List<Long> seqs = GlSequences.getGlFlatPlateTranSeqs(glFlatPlateTrans.size());
        for (int i = 0; i < glFlatPlateTrans.size(); i++) {
            glFlatPlateTrans.get(i).setSeqNo(seqs.get(i));
        }
        glFlatPlateTranDao.insertAddBatch(glFlatPlateTrans);
        glSystemSettlePostDao.insertAddBatch(glSystemSettlePosts);
        // The VAT records are committed last, inside the same transaction, using the current run
        // date.
        iVatService.vatlDbCommotForMq(vatPreDbEntity, vatDbEntity, reversalVatDbEntity, glStor.getGlSystem().getRunDate());
    }

    /**
     * 分录累计到日间分组汇总(gl_mult_group_daytime)：来源系统、机构、币种、科目、客户、利润中心、账户序号、法人、业务产品、
     * 交易日期(分录日期，无则会计日期)及损益标志相同的分录累计为一组，金额借方为正、贷方为负
     */
    public void groupForPostTmpAndPostGroup(List<BsGlPost> bsGlPosts) {
        // Returns before reading the system parameters when there is nothing to group.
        if (bsGlPosts == null || bsGlPosts.isEmpty()) {
            return;
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        Map<String, GlMultGroupDaytime> groups = new LinkedHashMap<>();
        for (BsGlPost post : bsGlPosts) {
            Date tranDate = post.getPostDate() != null ? post.getPostDate() : runDate;
            // String.join renders a null field as "null", so nulls group together; the date is
            // compared by its millisecond value. The key fields must match those copied in
            // newGroup.
            String key = String.join("|", post.getSystemId(), post.getBranch(), post.getCcy(), post.getGlCode(), post.getClientNo(),
                    post.getProfitCenter(), post.getSeqNo(), post.getCompany(), post.getBusiProd(), String.valueOf(tranDate.getTime()),
                    post.getUnReal());
            // Insertion order is kept, so database writes follow the order in which groups first
            // appear among the postings.
            GlMultGroupDaytime group = groups.computeIfAbsent(key, k -> newGroup(post, tranDate));
            // Each posting counts once; any direction other than "D", including null, is treated
            // as credit.
            addPost(group, "D".equals(post.getCrDrInd()), post.getAmount(), 1);
        }
        for (GlMultGroupDaytime group : groups.values()) {
            GlMultGroupDaytime saved = glMultGroupDaytimeDao.selectOne("selectByGroupKey", group);
            if (saved == null) {
                // A new row takes an index from the group sequence for the run date.
                group.setIndexId(GlSequences.getGlMultGroupIndex(runDate));
                glMultGroupDaytimeDao.insert(group);
            } else {
                // The merged debit totals are added as debit and the credit totals as credit, so
                // the stored net moves by debit minus credit.
                addPost(saved, true, group.getDrTranAmt(), group.getDrTranCount());
                addPost(saved, false, group.getCrTranAmt(), group.getCrTranCount());
                glMultGroupDaytimeDao.update(saved);
            }
        }
    }

    private static GlMultGroupDaytime newGroup(BsGlPost post, Date tranDate) {
        GlMultGroupDaytime group = new GlMultGroupDaytime();
        group.setSystemId(post.getSystemId());
        group.setBranch(post.getBranch());
        group.setCcy(post.getCcy());
        group.setGlCode(post.getGlCode());
        group.setClientNo(post.getClientNo());
        group.setProfitCenter(post.getProfitCenter());
        group.setSeqNo(post.getSeqNo());
        group.setCompany(post.getCompany());
        group.setBusiProd(post.getBusiProd());
        group.setTranDate(tranDate);
        group.setUnReal(post.getUnReal());
        group.setAmount(BigDecimal.ZERO);
        return group;
    }

    /**
     * Debit adds to the debit totals and the net, credit adds to the credit totals and reduces the
     * net; for example, D 100 then C 30 gives debit 100/1, credit 30/1 and amount 70.
     */
    private static void addPost(GlMultGroupDaytime group, boolean debit, BigDecimal amount, int count) {
        if (debit) {
            group.setDrTranAmt(group.getDrTranAmt().add(amount));
            group.setDrTranCount(group.getDrTranCount() + count);
            group.setAmount(group.getAmount().add(amount));
        } else {
            group.setCrTranAmt(group.getCrTranAmt().add(amount));
            group.setCrTranCount(group.getCrTranCount() + count);
            group.setAmount(group.getAmount().subtract(amount));
        }
    }
}
