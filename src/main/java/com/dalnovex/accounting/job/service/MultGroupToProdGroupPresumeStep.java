/*
 * Rebuilds the gl_prod_group_presume summary rows for each branch from gl_mult_group data. For
 * every item in a chunk, writeChunk deletes that branch's existing presume rows, reads the
 * branch's gl_mult_group rows and hands them to groupTmp. groupTmp keeps only rows whose source
 * branch maps to an accounting branch and that carry a nonzero debit or credit amount. It then
 * either adds each row onto the matching summary row or inserts a new one. Because a branch is
 * cleared before it is rebuilt, running the step again for the same branch does not double its
 * totals.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlMultGroupToGlProdGroupPresumeConvert;
import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlProdGroupPresume;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupPresumeDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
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

/**
 * @Description: 非待处理交易表gl_mult_group数据向汇总基础数据表gl_prod_group_presume迁移
 */
@Service("multGroupToProdGroupPresumeStep")
public class MultGroupToProdGroupPresumeStep extends
        BaseSegmentStep<GlMultGroup, GlMultGroup> {

    private static final Logger logger = LoggerFactory.getLogger(
            MultGroupToProdGroupPresumeStep.class);

    @Resource
    private GlMultGroupDao glMultGroupDao;
    @Resource
    private GlProdGroupPresumeDao glProdGroupPresumeDao;
    /**
     * 实例存储
     */
    @Resource
    private GlStor glStor;

    /**
     * Returns the step's own segment as the single sub-segment, so the segment is not split
     * further. With no segment, the empty list means there is no sub-segment to process.
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {

        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segmentList = new ArrayList<>();
        segmentList.add(segment);
        return segmentList;
    }

    /**
     * Each chunk item serves only as a carrier of a branch number; no other field of it is read.
     * For each branch the steps run in a fixed order: delete, then select, then accumulate. That
     * way groupTmp always starts from an empty summary for the branch, and a chunk naming the same
     * branch twice still ends with a single set of totals.
     */
    public void writeChunk(StepContext stepContext, List<GlMultGroup> item) {
        if (BusiUtil.isNull(item)) {
            return;
        }
        for (GlMultGroup glMultGroup : item) {

            /**
             * 首先清理指定节点下存储的gl_prod_group_presume数据
             */
            logger.debug("delete gl_prod_group_presume data about branch [{}] begin...", glMultGroup.getBranch());
            Map<String, Object> map = new HashMap<>(2);
            map.put("branch", glMultGroup.getBranch());
            // A count of zero is not treated as an error; the count is only logged.
            int num = glProdGroupPresumeDao.delete("deleteProdGroupPresumeByBranch", map);
            logger.debug("deleted [{}] gl_prod_group_presume data about branch [{}] end...", num,
                    glMultGroup.getBranch());

            // Only the branch is set on the query object, so the select is filtered by branch
            // alone.
            GlMultGroup param = new GlMultGroup();
            // 根据外部节点条件查询无外部查询条件
            param.setBranch(glMultGroup.getBranch());

            logger.debug("prepare find branch[{}] gl_mult_group data for gl_prod_group_presume...",
                    glMultGroup.getBranch());
            List<GlMultGroup> glMultGroupPos = glMultGroupDao
                    .selectList("getMultGroupForProdGroupPresume", param);

            // A null or empty result skips grouping and leaves the branch with no presume rows
            // after the delete.
            if (BusiUtil.isNotNull(glMultGroupPos)) {
                logger.debug("find [{}] gl_mult_group data about branch[{}] for gl_prod_group_presume...",
                        glMultGroupPos.size(), glMultGroup.getBranch());
                groupTmp(glMultGroupPos);
            }
        }
    }

    /**
     * 将有记账机构的gl_mult_group数据累加到gl_prod_group_presume，已存在则更新，否则新增
     *
     * @param glMultGroupPos 待汇总的gl_mult_group数据
     */
    public void groupTmp(List<GlMultGroup> glMultGroupPos) {
        //获取记账机构
        Map<String, String> accountingBranchMap = glStor.getAccountingBranch();

        if (BusiUtil.isNotNull(glMultGroupPos)) {
            logger.debug("group begin, glMultGroupPos size is {}", glMultGroupPos.size());
            // Each row is handled on its own: the map lookup, the zero filter and the lookup of
            // the existing summary row all happen per row. Rows that share summary keys in the
            // same list are therefore merged one after another into the same summary row.
            for (GlMultGroup glMultGroupPo : glMultGroupPos) {
                logger.debug("glMultGroupPo is {}", glMultGroupPo);
                //记账子机构号和记账机构的映射表
                String accountingBranch = accountingBranchMap.get(glMultGroupPo.getSourceBranch());
                logger.debug("accountingBranch is {}", accountingBranch);
                // A missing or empty mapping for the row's source branch drops the row from the
                // summary. The mapped value itself is only logged and tested here.
                if (accountingBranch == null || "".equals(accountingBranch)) {
                    //记账子机构不存在，跳过
                    continue;
                }

                //转换原待处理入账和已处理入账
                GlProdGroupPresume glProdGroupPresumePo = GlMultGroupToGlProdGroupPresumeConvert.INSTANCE
                        .to(glMultGroupPo);

                // Null amounts count as zero, so these locals are never null and can be compared
                // and added below.
                BigDecimal crAmt = BusiUtil.nvl(glProdGroupPresumePo.getCrTranAmt(), BigDecimal.ZERO);
                BigDecimal drAmt = BusiUtil.nvl(glProdGroupPresumePo.getDrTranAmt(), BigDecimal.ZERO);

                // compareTo is used rather than equals, so 0 and 0.00 both count as zero. A row
                // with credit 0.00 and a null debit is skipped, while one with credit 0 and debit
                // 15 is kept.
                if (crAmt.compareTo(BigDecimal.ZERO) == 0 && drAmt.compareTo(BigDecimal.ZERO) == 0) {
                    //即无借金额，又无贷金额
                    continue;
                }
                // Null counts default to 0 so the sums below never unbox a null taken from the new
                // row.
                int crNum = 0;
                int drNum = 0;
                if (glProdGroupPresumePo.getCrTranCount() != null) {
                    crNum = glProdGroupPresumePo.getCrTranCount();
                }
                if (glProdGroupPresumePo.getDrTranCount() != null) {
                    drNum = glProdGroupPresumePo.getDrTranCount();
                }

                // Looks up an existing summary row using the converted row as the source of the
                // keys. A hit leads to the update path and a miss leads to the insert path.
                GlProdGroupPresume glProdGroupPresumeNew = glProdGroupPresumeDao
                        .selectOne("selectGlProdGroupPresumeByKeys",
                                glProdGroupPresumePo);
                // Worked example: an existing row with credit 100 and count 2, plus a new row with
                // credit 50 and count 1, gives credit 150 and count 3. Debit and balance add the
                // same way. The converted row, not the fetched one, is what is passed to the
                // update.
                if (BusiUtil.isNotNull(glProdGroupPresumeNew)) {
                    //汇总表有此数据

                    //更新余额
                    glProdGroupPresumePo.setBalance(
                            glProdGroupPresumeNew.getBalance().add(glProdGroupPresumePo.getBalance()));
                    //借贷金额累加
                    glProdGroupPresumePo.setCrTranAmt(
                            BusiUtil.nvl(glProdGroupPresumeNew.getCrTranAmt(), BigDecimal.ZERO)
                                    .add(crAmt));
                    glProdGroupPresumePo.setDrTranAmt(
                            BusiUtil.nvl(glProdGroupPresumeNew.getDrTranAmt(), BigDecimal.ZERO)
                                    .add(drAmt));
                    //借贷笔数累加
                    glProdGroupPresumePo.setCrTranCount(glProdGroupPresumeNew.getCrTranCount() + crNum);
                    glProdGroupPresumePo.setDrTranCount(glProdGroupPresumeNew.getDrTranCount() + drNum);

                    glProdGroupPresumeDao.update("updateGlProdGroupPresumeByKeys", glProdGroupPresumePo);
                } else {
                    //汇总表无此数据，新增一行
                    //glIndexId没赋过值，设置一下
                    if (BusiUtil.isNull(glProdGroupPresumePo.getGlIndexId())) {
                        // A new sequence value is drawn only when the conversion left the id
                        // empty, so an id already set by the conversion is kept.
                        glProdGroupPresumePo.setGlIndexId(GlSequences.getGlProdGroupPresumeSeq());
                    }
                    // Writes back the null-defaulted amounts and counts so the inserted row holds
                    // zeros rather than nulls.
                    glProdGroupPresumePo.setCrTranAmt(crAmt);
                    glProdGroupPresumePo.setDrTranAmt(drAmt);
                    glProdGroupPresumePo.setCrTranCount(crNum);
                    glProdGroupPresumePo.setDrTranCount(drNum);
                    // The timestamp is stamped only when inserting; the update path leaves it as
                    // the conversion produced it.
                    glProdGroupPresumePo.setTranTimestamp(
                            DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));

                    // A duplicate key here means a row with these keys appeared after the lookup
                    // above. The catch turns that failure into the same accumulation, applied to
                    // the row now present.
                    try {
                        glProdGroupPresumeDao.insert(glProdGroupPresumePo);
                    } catch (Exception e) {
                        //数据库是否有唯一性冲突 ，存在则转化更新

                        if (e instanceof InvocationTargetException
                                && ((InvocationTargetException) e)
                                        .getTargetException() instanceof DuplicateKeyException) {

                            // In this path the freshly read row is the one changed and passed to
                            // the update, so its own other fields go to the update.
                            GlProdGroupPresume glProdGroupPresume = glProdGroupPresumeDao
                                    .selectOne("selectGlProdGroupPresumeByKeys",
                                            glProdGroupPresumePo);
                            glProdGroupPresume
                                    .setBalance(glProdGroupPresume.getBalance()
                                            .add(glProdGroupPresumePo.getBalance()));

                            glProdGroupPresume.setCrTranAmt(
                                    BusiUtil.nvl(glProdGroupPresume.getCrTranAmt(), BigDecimal.ZERO)
                                            .add(crAmt));
                            glProdGroupPresume.setDrTranAmt(
                                    BusiUtil.nvl(glProdGroupPresume.getDrTranAmt(), BigDecimal.ZERO)
                                            .add(drAmt));
                            glProdGroupPresume
                                    .setCrTranCount(glProdGroupPresume.getCrTranCount() + crNum);
                            glProdGroupPresume
                                    .setDrTranCount(glProdGroupPresume.getDrTranCount() + drNum);

                            glProdGroupPresumeDao
                                    .update("updateGlProdGroupPresumeByKeys", glProdGroupPresume);

                        } else {
                            // Any other failure is rethrown unchanged, including an
                            // InvocationTargetException whose cause is not a duplicate key.
                            throw e;
                        }

                    }
                }
            }
        }

    }

}
