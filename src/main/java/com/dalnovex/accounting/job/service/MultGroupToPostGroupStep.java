/*
 * Batch step that rebuilds gl_post_group totals per branch from grouped gl_mult_group rows.
 * writeChunk clears each branch's gl_post_group rows and then hands that branch's source rows to
 * groupTmp. groupTmp converts each row, skips rows with zero credit and debit amounts, and merges
 * the rest into the table by key. It sums onto an existing row, or inserts a new one and falls
 * back to a summing update on a duplicate key. Every non-zero row is written here; there is no
 * accounting-branch check.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlMultGroupToGlPostGroupConvert;
import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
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

@Service("multGroupToPostGroupStep")
public class MultGroupToPostGroupStep extends BaseSegmentStep<GlMultGroup, GlMultGroup> {

    @Resource
    private GlMultGroupDao glMultGroupDao;

    @Resource
    private GlPostGroupDao glPostGroupDao;

    private Logger logger = LoggerFactory.getLogger(MultGroupToPostGroupStep.class);

    /**
     * 处理数据，直接置于分段中
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // Segments are not subdivided: the context's segment comes back alone, or an empty list if
        // there is none.
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    public void writeChunk(StepContext stepContext, List<GlMultGroup> item) {
        // A null or empty chunk returns before any delete.
        if (BusiUtil.isNull(item)) {
            return;
        }
        for (GlMultGroup glMultGroup : item) {
            logger.debug("delete gl_post_group data about branch [{}] begin...", glMultGroup.getBranch());
            Map<String, Object> map = new HashMap<>(2);
            map.put("branch", glMultGroup.getBranch());
            // The delete must run before groupTmp, since groupTmp adds onto rows it finds; without
            // it a rerun for the same branch would double every amount and count.
            int num = glPostGroupDao.delete("deletePostGroupByBranch", map);
            logger.debug("deleted [{}] gl_post_group data about branch [{}] end...", num, glMultGroup.getBranch());
            GlMultGroup param = new GlMultGroup();
            param.setBranch(glMultGroup.getBranch());
            logger.debug("prepare find branch[{}] gl_mult_group data for gl_post_group...", glMultGroup.getBranch());
            // Only the branch is set on the query object. An empty result leaves the branch with
            // no gl_post_group rows after the delete.
            List<GlMultGroup> glMultGroupPos = glMultGroupDao.selectList("getMultGroupForPostgroup", param);
            if (BusiUtil.isNotNull(glMultGroupPos)) {
                logger.debug("find [{}] gl_mult_group data about branch[{}] for gl_post_group...", glMultGroupPos.size(), glMultGroup.getBranch());
                groupTmp(glMultGroupPos);
            }
        }
    }

    /**
     * 封装转换和更新逻辑
     */
    public void groupTmp(List<GlMultGroup> glMultGroupPos) {
        if (BusiUtil.isNotNull(glMultGroupPos)) {
            for (GlMultGroup glMultGroupPo : glMultGroupPos) {
                GlPostGroup glPostGroupPo = GlMultGroupToGlPostGroupConvert.INSTANCE.to(glMultGroupPo);
                // Nulls count as zero for the skip test, so a row whose credit and debit are both
                // zero (for example null and 0.00) produces no write.
                BigDecimal crAmt = BusiUtil.nvl(glPostGroupPo.getCrTranAmt(), BigDecimal.ZERO);
                BigDecimal drAmt = BusiUtil.nvl(glPostGroupPo.getDrTranAmt(), BigDecimal.ZERO);
                if (crAmt.compareTo(BigDecimal.ZERO) == 0 && drAmt.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                int crNum = 0;
                int drNum = 0;
                if (glPostGroupPo.getCrTranCount() != null) {
                    crNum = glPostGroupPo.getCrTranCount();
                }
                if (glPostGroupPo.getDrTranCount() != null) {
                    drNum = glPostGroupPo.getDrTranCount();
                }
                // When a row is found by key, its amounts and counts are added to the incoming
                // ones. Example: stored drTranAmt 50 and drTranCount 4, with incoming drAmt 20 and
                // drNum 2, leave 70 and 6 on the updated row.
                GlPostGroup glPostGroupNew = this.glPostGroupDao.selectOne("selectGlpostGroupByKeys", glPostGroupPo);
                if (BusiUtil.isNotNull(glPostGroupNew)) {
                    glPostGroupPo.setAmount(glPostGroupNew.getAmount().add(glPostGroupPo.getAmount()));
                    glPostGroupPo.setCrTranAmt(BusiUtil.nvl(glPostGroupNew.getCrTranAmt(), BigDecimal.ZERO).add(crAmt));
                    glPostGroupPo.setDrTranAmt(BusiUtil.nvl(glPostGroupNew.getDrTranAmt(), BigDecimal.ZERO).add(drAmt));
                    glPostGroupPo.setCrTranCount(glPostGroupNew.getCrTranCount() + crNum);
                    glPostGroupPo.setDrTranCount(glPostGroupNew.getDrTranCount() + drNum);
                    this.glPostGroupDao.update("updateGlpostGroupByKeys", glPostGroupPo);
                } else {
                    // Null-defaulted values are written back so a new row never stores null
                    // amounts or counts.
                    glPostGroupPo.setCrTranAmt(crAmt);
                    glPostGroupPo.setDrTranAmt(drAmt);
                    glPostGroupPo.setCrTranCount(crNum);
                    glPostGroupPo.setDrTranCount(drNum);
                    // 交易时间戳，精确到微秒
                    glPostGroupPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                    try {
                        // Set before the insert, so the duplicate-key update below also writes
                        // status O.
                        glPostGroupPo.setStatus("O");
                        glPostGroupDao.insert(glPostGroupPo);
                    } catch (Exception e) {
                        // 主键冲突时改为累加更新
                        if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() instanceof DuplicateKeyException) {
                            // A row with these keys was stored after the lookup above. It is
                            // re-read and summed onto just as in the existing-row branch.
                            GlPostGroup glPostG = this.glPostGroupDao.selectOne("selectGlpostGroupByKeys", glPostGroupPo);
                            glPostGroupPo.setAmount(glPostG.getAmount().add(glPostGroupPo.getAmount()));
                            glPostGroupPo.setCrTranAmt(BusiUtil.nvl(glPostG.getCrTranAmt(), BigDecimal.ZERO).add(crAmt));
                            glPostGroupPo.setDrTranAmt(BusiUtil.nvl(glPostG.getDrTranAmt(), BigDecimal.ZERO).add(drAmt));
                            glPostGroupPo.setCrTranCount(glPostG.getCrTranCount() + crNum);
                            glPostGroupPo.setDrTranCount(glPostG.getDrTranCount() + drNum);
                            this.glPostGroupDao.update("updateGlpostGroupByKeys", glPostGroupPo);
                        } else {
                            // Anything other than an InvocationTargetException wrapping
                            // DuplicateKeyException is rethrown unchanged.
                            throw e;
                        }

                    }
                }
            }
        }
    }
}
