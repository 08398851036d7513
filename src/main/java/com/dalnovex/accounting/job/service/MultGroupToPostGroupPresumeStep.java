/*
 * Batch step that rebuilds gl_post_group_presume totals per branch from grouped gl_mult_group
 * rows. For each item in a chunk, writeChunk first deletes that branch's presume rows, then loads
 * the branch's source rows and passes them to groupTmp. groupTmp converts each row and drops it
 * when its source branch has no accounting branch in glStor or when its credit and debit amounts
 * are both zero. It then either adds the row onto a stored row with the same keys or inserts it as
 * new. Because groupTmp adds onto whatever is already stored, the delete is what keeps a rerun
 * from doubling the totals.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlMultGroupToGlPostGroupPresumeConvert;
import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroupPresume;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupPresumeDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service("multGroupToPostGroupPresumeStep")
public class MultGroupToPostGroupPresumeStep extends BaseSegmentStep<GlMultGroup, GlMultGroup> {

    @Resource
    private GlMultGroupDao glMultGroupDao;

    @Resource
    private GlStor glStor;

    @Resource
    private GlPostGroupPresumeDao glPostGroupPresumeDao;

    private Logger logger = LoggerFactory.getLogger(MultGroupToPostGroupPresumeStep.class);

    /**
     * 处理数据，直接置于分段中
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // The segment is returned as a single-element list and never split; a null segment gives
        // an empty list.
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    public void writeChunk(StepContext stepContext, List<GlMultGroup> item) {
        // A null or empty chunk writes nothing and deletes nothing.
        if (BusiUtil.isNull(item)) {
            return;
        }
        for (GlMultGroup glMultGroup : item) {
            logger.debug("delete gl_post_group_presume data about branch [{}] begin...", glMultGroup.getBranch());
            Map<String, Object> map = new HashMap<>(2);
            map.put("branch", glMultGroup.getBranch());
            // Clearing first gives groupTmp a zero base for this branch; a branch repeated within
            // one chunk is simply cleared and rebuilt again.
            int num = glPostGroupPresumeDao.delete("deletePostGroupPresumeByBranch", map);
            logger.debug("deleted [{}] gl_post_group_presume data about branch [{}] end...", num, glMultGroup.getBranch());
            GlMultGroup param = new GlMultGroup();
            param.setBranch(glMultGroup.getBranch());
            logger.debug("prepare find branch[{}] gl_mult_group data for gl_post_group_presume...", glMultGroup.getBranch());
            List<GlMultGroup> glMultGroupPos = glMultGroupDao.selectList("getMultGroupForPostGroupPresume", param);
            if (BusiUtil.isNotNull(glMultGroupPos)) {
                logger.debug("find [{}] gl_mult_group data about branch[{}] for gl_post_group_presume...", glMultGroupPos.size(), glMultGroup.getBranch());
                groupTmp(glMultGroupPos);
            }
        }
    }

    /**
     * 封装转换和更新逻辑
     */
    public void groupTmp(List<GlMultGroup> glMultGroupPos) {
        // Looked up once per call and used to map each row's source branch to its accounting
        // branch.
        Map<String, String> accountingBranchMap = glStor.getAccountingBranch();
        if (BusiUtil.isNotNull(glMultGroupPos)) {
            for (GlMultGroup glMultGroupPo : glMultGroupPos) {
                String accountingBranch = accountingBranchMap.get(glMultGroupPo.getSourceBranch());
                // A null or empty accounting branch means the row is ignored entirely and nothing
                // is written for it.
                if (accountingBranch != null && !"".equals(accountingBranch)) {
                    GlPostGroupPresume glPostGroupPresumePo = GlMultGroupToGlPostGroupPresumeConvert.INSTANCE.to(glMultGroupPo);
                    // Null amounts are treated as zero, so a row with no credit and no debit
                    // movement is skipped by the check below. For example, a row with credit null
                    // and debit 0.00 is skipped.
                    BigDecimal crAmt = BusiUtil.nvl(glPostGroupPresumePo.getCrTranAmt(), BigDecimal.ZERO);
                    BigDecimal drAmt = BusiUtil.nvl(glPostGroupPresumePo.getDrTranAmt(), BigDecimal.ZERO);
                    if (crAmt.compareTo(BigDecimal.ZERO) == 0 && drAmt.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    int crNum = 0;
                    int drNum = 0;
                    // Null counts become 0, so the additions further down never take a null count
                    // from the incoming row.
                    if (glPostGroupPresumePo.getCrTranCount() != null) {
                        crNum = glPostGroupPresumePo.getCrTranCount();
                    }
                    if (glPostGroupPresumePo.getDrTranCount() != null) {
                        drNum = glPostGroupPresumePo.getDrTranCount();
                    }
                    GlPostGroupPresume glPostGroupPresumeNew = this.glPostGroupPresumeDao.selectOne("selectGlPostGroupPresumeByKeys", glPostGroupPresumePo);
                    if (BusiUtil.isNotNull(glPostGroupPresumeNew)) {
                        // On an existing row, amounts and counts are summed onto the converted
                        // row, which then overwrites the stored one. Example: stored amount 100,
                        // crTranAmt 40 and crTranCount 2, plus incoming amount 30, crAmt 30 and
                        // crNum 1, give 130, 70 and 3.
                        glPostGroupPresumePo.setAmount(glPostGroupPresumeNew.getAmount().add(glPostGroupPresumePo.getAmount()));
                        glPostGroupPresumePo.setCrTranAmt(BusiUtil.nvl(glPostGroupPresumeNew.getCrTranAmt(), BigDecimal.ZERO).add(crAmt));
                        glPostGroupPresumePo.setDrTranAmt(BusiUtil.nvl(glPostGroupPresumeNew.getDrTranAmt(), BigDecimal.ZERO).add(drAmt));
                        glPostGroupPresumePo.setCrTranCount(glPostGroupPresumeNew.getCrTranCount() + crNum);
                        glPostGroupPresumePo.setDrTranCount(glPostGroupPresumeNew.getDrTranCount() + drNum);
                        this.glPostGroupPresumeDao.update("updateGlPostGroupPresumeByKeys", glPostGroupPresumePo);
                    } else {
                        // For a new row, the null-defaulted amounts and counts are written back so
                        // the inserted row carries zeros instead of nulls.
                        glPostGroupPresumePo.setCrTranAmt(crAmt);
                        glPostGroupPresumePo.setDrTranAmt(drAmt);
                        glPostGroupPresumePo.setCrTranCount(crNum);
                        glPostGroupPresumePo.setDrTranCount(drNum);
                        // 交易时间戳，精确到微秒
                        glPostGroupPresumePo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));

                        try {
                            // Status O is set here, so it is on the row for the insert and for the
                            // duplicate-key update below. This code does not set it on the update
                            // of a row found by the earlier lookup.
                            glPostGroupPresumePo.setStatus("O");
                            glPostGroupPresumeDao.insert(glPostGroupPresumePo);
                        } catch (Exception e) {
                            // 主键冲突时改为累加更新
                            if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() instanceof DuplicateKeyException) {
                                // A duplicate key means a row with these keys was stored after the
                                // lookup above. It is re-read and summed onto exactly as in the
                                // existing-row branch, then updated.
                                GlPostGroupPresume glSouPostGroup = this.glPostGroupPresumeDao.selectOne("selectGlPostGroupPresumeByKeys", glPostGroupPresumePo);
                                glPostGroupPresumePo.setAmount(glSouPostGroup.getAmount().add(glPostGroupPresumePo.getAmount()));
                                glPostGroupPresumePo.setCrTranAmt(BusiUtil.nvl(glSouPostGroup.getCrTranAmt(), BigDecimal.ZERO).add(crAmt));
                                glPostGroupPresumePo.setDrTranAmt(BusiUtil.nvl(glSouPostGroup.getDrTranAmt(), BigDecimal.ZERO).add(drAmt));
                                glPostGroupPresumePo.setCrTranCount(glSouPostGroup.getCrTranCount() + crNum);
                                glPostGroupPresumePo.setDrTranCount(glSouPostGroup.getDrTranCount() + drNum);
                                this.glPostGroupPresumeDao.update("updateGlPostGroupPresumeByKeys", glPostGroupPresumePo);
                            } else {
                                // Any other failure, including one that is not a wrapped
                                // DuplicateKeyException, propagates to the caller.
                                throw e;
                            }
                        }
                    }
                }
            }
        }
    }
}
