/*
 * Rebuilds the gl_prod_group summary rows per branch from gl_mult_group data. writeChunk takes the
 * branch from each chunk item, deletes that branch's gl_prod_group rows, reads its gl_mult_group
 * rows and passes them to groupTmpUseSum. groupTmpUseSum converts the rows, drops those with zero
 * debit and credit amounts, and inserts the rest in one batch. groupTmp is a row-by-row path that
 * looks up each summary row and either adds to it or inserts, turning a duplicate-key insert into
 * an update; writeChunk calls only groupTmpUseSum. Unlike the presume step, no accounting-branch
 * mapping filters the rows.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlMultGroupToGlProdGroupConvert;
import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.dbmodel.GlProdGroup;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * @Description: gl_mult_group数据向汇总表gl_prod_group迁移
 */
@Service("multGroupToProdGroupStep")
public class MultGroupToProdGroupStep extends
        BaseSegmentStep<GlMultGroup, GlMultGroup> {

    @Resource
    private GlMultGroupDao glMultGroupDao;

    @Resource
    private GlProdGroupDao glProdGroupDao;
    
    private Logger logger = LoggerFactory.getLogger(
            MultGroupToProdGroupStep.class);
    
    /**
     * Returns the step's own segment as the only sub-segment. With no segment, the empty list
     * leaves nothing to process.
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
     * groupTmpUseSum never checks for existing summary rows, so it depends on the delete below
     * having cleared the branch first. The delete, the select and the insert must therefore stay
     * in this order for each item.
     */
    public void writeChunk(StepContext stepContext, List<GlMultGroup> item) {
        if (BusiUtil.isNull(item)) {
            return;
        }
        for (GlMultGroup glMultGroup : item) {

            /**
             * 首先清理指定节点下存储的gl_prod_group数据
             */
            logger.debug("delete gl_prod_group data about branch [{}] begin...", glMultGroup.getBranch());
            Map<String, Object> map = new HashMap<>(2);
            map.put("branch", glMultGroup.getBranch());
            // The deleted count is only logged; zero is not an error.
            int num = glProdGroupDao.delete("deleteProdGroupByBranch", map);
            logger.debug("deleted [{}] gl_prod_group data about branch [{}] end...", num, glMultGroup.getBranch());
            
            // Only the branch is set on the query object, so the select is filtered by branch
            // alone.
            GlMultGroup param = new GlMultGroup();
            // 根据外部节点条件查询无外部查询条件
            param.setBranch(glMultGroup.getBranch());

            logger.debug("prepare find branch[{}] gl_mult_group data for gl_prod_group...", glMultGroup.getBranch());
            List<GlMultGroup> glMultGroupPos = glMultGroupDao
                    .selectList("getMultGroupForProdgroup", param);

            // A null or empty result inserts nothing, leaving the branch with no gl_prod_group
            // rows after the delete.
            if (BusiUtil.isNotNull(glMultGroupPos)) {
                logger.debug("find [{}] gl_mult_group data about branch[{}] for gl_prod_group...", glMultGroupPos.size(), glMultGroup.getBranch());
                groupTmpUseSum(glMultGroupPos);
            }
        }
    }

    /**
     * 将gl_mult_group数据转换后批量插入gl_prod_group
     *
     * @param glMultGroupPos 待汇总的gl_mult_group数据
     */
    public void groupTmpUseSum(List<GlMultGroup> glMultGroupPos) {

        // Rows are gathered into one list and written with a single insertAddBatch call after the
        // loop, so nothing is inserted until every row has been converted.
        if (BusiUtil.isNotNull(glMultGroupPos)) {
            List<GlProdGroup> glProdGroups = new LinkedList<GlProdGroup>();
            for (GlMultGroup glMultGroupPo : glMultGroupPos) {

                //转换原待处理入账和已处理入账
                GlProdGroup glProdGroupPo = GlMultGroupToGlProdGroupConvert.INSTANCE
                        .to(glMultGroupPo);

                BigDecimal crAmt = BusiUtil.nvl(glProdGroupPo.getCrTranAmt(),BigDecimal.ZERO);
                BigDecimal drAmt = BusiUtil.nvl(glProdGroupPo.getDrTranAmt(),BigDecimal.ZERO);
                // compareTo treats 0 and 0.00 alike. A row with credit 0.00 and a null debit is
                // dropped, while one with debit 8 is kept.
                if(crAmt.compareTo(BigDecimal.ZERO) == 0  && drAmt.compareTo(BigDecimal.ZERO) == 0){
                    //即无借金额，又无贷金额
                    continue;
                }
                // Null counts become 0 so the values set below are never null.
                int crNum = 0;
                int drNum = 0;
                if(glProdGroupPo.getCrTranCount() != null){
                    crNum = glProdGroupPo.getCrTranCount();
                }
                if(glProdGroupPo.getDrTranCount() != null){
                    drNum = glProdGroupPo.getDrTranCount();
                }
                
                // Writes back the normalized amounts and counts so the inserted rows carry zeros
                // instead of nulls. No existing row is consulted, so these are the row's own
                // values rather than sums, and rows sharing keys are all passed to the batch.
                glProdGroupPo.setCrTranAmt(crAmt);
                glProdGroupPo.setDrTranAmt(drAmt);
                glProdGroupPo.setCrTranCount(crNum);
                glProdGroupPo.setDrTranCount(drNum);
                // Each row gets the time at which it is converted, so rows in one batch can carry
                // slightly different timestamps.
                glProdGroupPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                           
                //glIndexId没赋过值，设置一下
                if(BusiUtil.isNull(glProdGroupPo.getGlIndexId())){
                    // A new sequence value is drawn only when the conversion left the id empty.
                    glProdGroupPo.setGlIndexId(GlSequences.getGlProdGroupSeq());
                }
                glProdGroups.add(glProdGroupPo);
            }
            
            // If every row was filtered out, the list is empty and no batch insert is issued.
            if(BusiUtil.isNotNull(glProdGroups)){
                glProdGroupDao.insertAddBatch(glProdGroups);
            }
        }
    }
    
    /**
     * 将gl_mult_group数据逐条累加到gl_prod_group，已存在则更新，否则新增
     *
     * @param glMultGroupPos 待汇总的gl_mult_group数据
     */
    public void groupTmp(List<GlMultGroup> glMultGroupPos) {

        if (BusiUtil.isNotNull(glMultGroupPos)) {

            // Each row is looked up and merged on its own, so rows with the same summary keys
            // accumulate one after another into the same row.
            for (GlMultGroup glMultGroupPo : glMultGroupPos) {

                //转换原待处理入账和已处理入账
                GlProdGroup glProdGroupPo = GlMultGroupToGlProdGroupConvert.INSTANCE
                        .to(glMultGroupPo);

                BigDecimal crAmt = BusiUtil.nvl(glProdGroupPo.getCrTranAmt(),BigDecimal.ZERO);
                BigDecimal drAmt = BusiUtil.nvl(glProdGroupPo.getDrTranAmt(),BigDecimal.ZERO);
                if(crAmt.compareTo(BigDecimal.ZERO) == 0  && drAmt.compareTo(BigDecimal.ZERO) == 0){
                    //即无借金额，又无贷金额
                    continue;
                }
                int crNum = 0;
                int drNum = 0;
                if(glProdGroupPo.getCrTranCount() != null){
                    crNum = glProdGroupPo.getCrTranCount();
                }
                if(glProdGroupPo.getDrTranCount() != null){
                    drNum = glProdGroupPo.getDrTranCount();
                }
                
                // Looks up an existing summary row by the keys of the converted row. Finding one
                // leads to an update; finding none leads to an insert.
                GlProdGroup glProdGroupNew = glProdGroupDao
                        .selectOne("selectGlprodGroupByKeys",
                        		glProdGroupPo);
                // Worked example: an existing row with debit 200 and count 4, plus a new row with
                // debit 30 and count 1, gives debit 230 and count 5. Credit and balance add the
                // same way.
                if(BusiUtil.isNotNull(glProdGroupNew)){
                    //汇总表有此数据

                    //更新余额
                    glProdGroupPo.setBalance(
                            glProdGroupNew.getBalance().add(glProdGroupPo.getBalance()));
                    //借贷金额累加
                    glProdGroupPo.setCrTranAmt(
                            ((BigDecimal)BusiUtil.nvl(glProdGroupNew.getCrTranAmt(), BigDecimal.ZERO))
                                    .add(crAmt));
                    glProdGroupPo.setDrTranAmt(
                            ((BigDecimal)BusiUtil.nvl(glProdGroupNew.getDrTranAmt(),BigDecimal.ZERO))
                                    .add(drAmt));
                    //借贷笔数累加
                    glProdGroupPo.setCrTranCount(glProdGroupNew.getCrTranCount() + crNum);
                    glProdGroupPo.setDrTranCount(glProdGroupNew.getDrTranCount() + drNum);

                    // The converted row carrying the sums is passed to the update, not the fetched
                    // row.
                    glProdGroupDao.update("updateGlprodGroupByKeys" ,glProdGroupPo);
                }else{
                    //汇总表无此数据，新增一行
                    glProdGroupPo.setCrTranAmt(crAmt);
                    glProdGroupPo.setDrTranAmt(drAmt);
                    glProdGroupPo.setCrTranCount(crNum);
                    glProdGroupPo.setDrTranCount(drNum);
                    // The timestamp and, if empty, the sequence id are set only on the insert
                    // path.
                    glProdGroupPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                               
                    //glIndexId没赋过值，设置一下
                    if(BusiUtil.isNull(glProdGroupPo.getGlIndexId())){
                        glProdGroupPo.setGlIndexId(GlSequences.getGlProdGroupSeq());
                    }
                    
                    // A duplicate key here means a row with these keys appeared after the lookup
                    // above. The catch applies the same accumulation to that row instead of
                    // failing.
                    try {
                    	glProdGroupDao.insert(glProdGroupPo);
                    }catch (Exception e) {
                        // 数据库是否有唯一性冲突 ，存在则转化更新
                    
                        if (e instanceof InvocationTargetException
                                && ((InvocationTargetException) e)
                                        .getTargetException() instanceof DuplicateKeyException) {
                            	
                            // Re-reads the row now present, then adds this row's balance, amounts
                            // and counts onto the row that was read and passes it to the update.
                            GlProdGroup	glProdGroup = glProdGroupDao
                                    .selectOne("selectGlprodGroupByKeys",
                                            glProdGroupPo);
                            glProdGroup.setBalance(glProdGroup.getBalance()
                                    .add(glProdGroupPo.getBalance()));

                            glProdGroup.setCrTranAmt(
                                    ((BigDecimal)BusiUtil.nvl(glProdGroup.getCrTranAmt(),BigDecimal.ZERO))
                                            .add(crAmt));
                            glProdGroup.setDrTranAmt(
                                    ((BigDecimal)BusiUtil.nvl(glProdGroup.getDrTranAmt(),BigDecimal.ZERO))
                                            .add(drAmt));
                            glProdGroup
                                    .setCrTranCount(glProdGroup.getCrTranCount() + crNum);
                            glProdGroup
                                    .setDrTranCount(glProdGroup.getDrTranCount() + drNum);

                            glProdGroupDao
                                    .update("updateGlprodGroupByKeys", glProdGroup);

                        } else {
                            // Any other failure is rethrown unchanged.
                            throw e;
                        }

                    }
                }
            }
        }

    }
    
}
