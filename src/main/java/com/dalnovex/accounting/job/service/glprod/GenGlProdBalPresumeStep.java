/*
 * Folds the day's estimated product-group totals into the estimated product balance table,
 * back-fills daily balance history for back-dated totals, then archives and deletes the processed
 * totals. exe reads the run date from GlStor and hands it to genProdBal, which loads the group
 * rows for that date. For each row it calls updProdBal to add the row into the matching current
 * balance or insert a new one. When the row's transaction date lies before the run date,
 * updOldProdBal writes or adjusts one history row per day, using the inserted flag from updProdBal
 * to choose between insert-only and merge. Only after every row is handled does
 * backUpAndClearGlProdGroup copy the rows to history and remove them.
 */
package com.dalnovex.accounting.job.service.glprod;

import com.dalnovex.accounting.convert.GlProdBalPresumeToGlProdBalHistPresumeConvert;
import com.dalnovex.accounting.convert.GlProdGroupPresumeToGlProdGroupHistPresumeConvert;
import com.dalnovex.accounting.dbmodel.GlProdBalHistPresume;
import com.dalnovex.accounting.dbmodel.GlProdBalPresume;
import com.dalnovex.accounting.dbmodel.GlProdGroupHistPresume;
import com.dalnovex.accounting.dbmodel.GlProdGroupPresume;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalHistPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupHistPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupPresumeDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 生成预估产品余额
 */
@Service("genGlProdBalPresumeStep")
public class GenGlProdBalPresumeStep extends AbstractTStep {

    private static final Logger logger = LoggerFactory.getLogger(GenGlProdBalPresumeStep.class);

    /**
     * Supplies the system record whose run date drives both exe and the per-row day difference in
     * genProdBal.
     */
    @Resource
    private GlStor glStor;

    @Resource
    private GlProdGroupPresumeDao glProdGroupPresumeDao;

    @Resource
    private GlProdBalHistPresumeDao glProdBalHistPresumeDao;

    @Resource
    private GlProdGroupHistPresumeDao glProdGroupHistPresumeDao;

    @Resource
    private GlProdBalPresumeDao glProdBalPresumeDao;


    @Override
    public void exe(NormalStepContext batchContext) {
        logger.info("GenGlProdBalPresumeStep begin...");
        //获取系统中的日期
        Date runDate = glStor.getGlSystem().getRunDate();
        genProdBal(runDate);
    }

    /**
     * 根据产品汇总中间表生成余额
     *
     * @param runDate 运行日期
     */
    public void genProdBal(Date runDate) {
        logger.info("the runDate is {}", runDate);
        Map<String, Object> param = new HashMap<>(1);
        param.put("runDate", runDate);
        // Selects the group rows for runDate through the named statement
        // selectForGlProdBalPresume; if BusiUtil.isNull treats the result as absent, the method
        // returns before anything is backed up or deleted.
        List<GlProdGroupPresume> glProdGroupPresumes = glProdGroupPresumeDao.selectList("selectForGlProdBalPresume", param);
        if (BusiUtil.isNull(glProdGroupPresumes)) {
            return;
        }
        logger.debug("the glProdGroupPresumes size is {}", glProdGroupPresumes.size());
        //循环处理流水
        for (GlProdGroupPresume prodGroup : glProdGroupPresumes) {
            // The tuple carries the balance row as it now stands in the table plus whether it was
            // just inserted, and updOldProdBal needs both.
            TwoTuple<GlProdBalPresume, Boolean> prodBalNow = updProdBal(prodGroup); //更新当前
            logger.debug("the prodBalNow is {}", prodBalNow);
            // The run date is read again from GlStor for each row instead of reusing the runDate
            // argument, so the day difference is measured against the system date.
            Date theRunDate = glStor.getGlSystem().getRunDate();
            long diffDays = DateUtils.diffDays(theRunDate, prodGroup.getTranDate());
            logger.debug("diffDays is {}", diffDays);
            // Only back-dated rows touch history; with diffDays 3, history is written for the
            // transaction date and the two days after it, since the loops in updOldProdBal run i
            // from 0 to diffDays - 1.
            if (diffDays > 0) {
                updOldProdBal(prodBalNow, prodGroup, diffDays);
            }
        }

        logger.debug("the backUpAndClearGlProdGroup begin");
        // Archiving runs after the loop, so group rows are deleted only after every one has been
        // merged into the balances.
        backUpAndClearGlProdGroup(glProdGroupPresumes);

    }

    /**
     * 更新产品余额表
     *
     * @param prodGroup 产品汇总记录
     * @return 当前余额及是否新增
     */
    private TwoTuple<GlProdBalPresume, Boolean> updProdBal(GlProdGroupPresume prodGroup) {
        // Builds a full balance row carrying the group's amounts and a key-only row used as lookup
        // criteria, then either merges into the stored row or inserts the new one.
        GlProdBalPresume glProdBal = covertBalModel(prodGroup);
        GlProdBalPresume glProdBal1Param = covertBalParamModel(prodGroup);
        GlProdBalPresume glProdBalOld = glProdBalPresumeDao.selectOne(glProdBal1Param);

        if (BusiUtil.isNotNull(glProdBalOld)) {

            // Adds the group's amounts to the stored ones: a stored actualBal of 100 and a group
            // balance of 20 give 120, and the debit and credit totals grow the same way.
            glProdBalOld.setActualBal(glProdBalOld.getActualBal().add(glProdBal.getActualBal()));
            glProdBalOld.setDrActualBal(glProdBalOld.getDrActualBal().add(glProdBal.getDrActualBal()));
            glProdBalOld.setCrActualBal(glProdBalOld.getCrActualBal().add(glProdBal.getCrActualBal()));
            glProdBalOld.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glProdBalPresumeDao.update(glProdBalOld);
            return new TwoTuple<>(glProdBalOld, false);
        } else {
            glProdBalPresumeDao.insert(glProdBal);
            return new TwoTuple<>(glProdBal, true);
        }
    }

    /**
     * 处理历史表
     *
     * @param prodBalNowMap 当前余额及是否新增
     * @param glProdGroup 产品汇总记录
     * @param diffDays 交易日期与运行日期相差天数
     */
    private void updOldProdBal(TwoTuple<GlProdBalPresume, Boolean> prodBalNowMap, GlProdGroupPresume glProdGroup, Long diffDays) {

        // A newly inserted balance has no earlier history, so each day from the transaction date
        // gets a fresh copy of the balance, which at this point equals the group's own amounts.
        Date tranDate = glProdGroup.getTranDate();
        boolean isNewAcct = prodBalNowMap.second;
        GlProdBalPresume prodBalNow = prodBalNowMap.first;
        if (isNewAcct) {
            for (int i = 0; i < diffDays; i++) {
                Date theDate = DateUtils.addDays(tranDate, i);
                GlProdBalHistPresume glProdBalHist = GlProdBalPresumeToGlProdBalHistPresumeConvert.INSTANCE.to(prodBalNow);
                if (BusiUtil.isNull(glProdBalHist.getGlIndexId())) {
                    glProdBalHist.setGlIndexId(GlSequences.getGlProdBalHistPresumeSeq());
                }
                glProdBalHist.setBackupDate(theDate);
                glProdBalHistPresumeDao.insert(glProdBalHist);
            }
        } else {
            // The converted current balance, dated at the transaction date, serves as the criteria
            // for selectOldSourceProd to fetch existing history rows for the same product.
            GlProdBalHistPresume glProdBalHistParam = GlProdBalPresumeToGlProdBalHistPresumeConvert.INSTANCE.to(prodBalNow);
            glProdBalHistParam.setBackupDate(tranDate);

            List<GlProdBalHistPresume> glProdBalHistList = glProdBalHistPresumeDao.selectOldSourceProd(glProdBalHistParam);
            // History rows are keyed by backup date so each day in the loop below can find its
            // row; a later row with the same backup date replaces an earlier one in the map.
            Map<Date, GlProdBalHistPresume> glProdBalHistMap = new HashMap<>();
            for (GlProdBalHistPresume glProdBalHist : glProdBalHistList) {//历史表中原有的数据
                glProdBalHistMap.put(glProdBalHist.getBackupDate(), glProdBalHist);
            }

            if (BusiUtil.isNotNull(glProdBalHistList)) {

                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    GlProdBalHistPresume glProdBalHist = glProdBalHistMap.get(theDate);//历史表中原有的数据

                    if (BusiUtil.isNotNull(glProdBalHist)) {
                        // An existing day row gets the group's amounts added, with a null stored
                        // amount counted as zero, so a back-dated posting flows into every
                        // affected day.
                        glProdBalHist.setActualBal(BusiUtil.nvl(glProdBalHist.getActualBal(), BigDecimal.ZERO).add(glProdGroup.getBalance()));
                        glProdBalHist.setDrActualBal(BusiUtil.nvl(glProdBalHist.getDrActualBal(), BigDecimal.ZERO).add(glProdGroup.getDrTranAmt()));
                        glProdBalHist.setCrActualBal(BusiUtil.nvl(glProdBalHist.getCrActualBal(), BigDecimal.ZERO).add(glProdGroup.getCrTranAmt()));
                        glProdBalHistPresumeDao.update(glProdBalHist);
                    } else {
                        // A day with no history row gets a copy of the merged current balance, not
                        // a value derived from neighbouring days.
                        GlProdBalHistPresume glProdBalHistNew = GlProdBalPresumeToGlProdBalHistPresumeConvert.INSTANCE.to(prodBalNow);
                        if (BusiUtil.isNull(glProdBalHistNew.getGlIndexId())) {
                            glProdBalHistNew.setGlIndexId(GlSequences.getGlProdBalHistPresumeSeq());
                        }
                        glProdBalHistNew.setBackupDate(theDate);
                        glProdBalHistPresumeDao.insert(glProdBalHistNew);
                    }

                }

            } else {

                // No history came back for this product, so every day gets a copy of the merged
                // current balance, as in the new-balance branch.
                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    GlProdBalHistPresume glProdBalHist = GlProdBalPresumeToGlProdBalHistPresumeConvert.INSTANCE.to(prodBalNow);
                    if (BusiUtil.isNull(glProdBalHist.getGlIndexId())) {
                        glProdBalHist.setGlIndexId(GlSequences.getGlProdBalHistPresumeSeq());
                    }
                    glProdBalHist.setBackupDate(theDate);
                    glProdBalHistPresumeDao.insert(glProdBalHist);
                }

            }

        }
    }

    /**
     * 流水备份并清理
     *
     * @param glProdGroups 产品汇总记录
     */
    private void backUpAndClearGlProdGroup(List<GlProdGroupPresume> glProdGroups) {
        if (BusiUtil.isNull(glProdGroups)) {
            return;
        }
        // Each group row becomes a history row with an id from the group history sequence when the
        // converter left none, stamped with the current time.
        List<GlProdGroupHistPresume> glProdGroupHistList = new ArrayList<>();
        for (GlProdGroupPresume glProdGroup : glProdGroups) {
            GlProdGroupHistPresume glProdGroupHist = GlProdGroupPresumeToGlProdGroupHistPresumeConvert.INSTANCE.to(glProdGroup);
            if (BusiUtil.isNull(glProdGroupHist.getGlIndexId())) {
                glProdGroupHist.setGlIndexId(GlSequences.getGlProdGroupHistPresumeSeq());
            }
            glProdGroupHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glProdGroupHistList.add(glProdGroupHist);
        }

        // The batch insert into history runs before the batch delete, so if the insert throws, the
        // delete is never reached and the group rows stay in place.
        glProdGroupHistPresumeDao.insertAddBatch(glProdGroupHistList);
        glProdGroupPresumeDao.deleteAddBatch("deleteGlProdGroupPresume", glProdGroups);

    }

    /**
     * Maps a group row to a balance row: the balance, debit and credit amounts become the actual,
     * debit-actual and credit-actual balances, and the timestamp is set to now.
     */
    private GlProdBalPresume covertBalModel(GlProdGroupPresume group) {

        GlProdBalPresume glProdBal = new GlProdBalPresume();
        glProdBal.setSystemId(group.getSystemId());
        glProdBal.setBranch(group.getBranch());
        glProdBal.setSourceBranch(group.getSourceBranch());
        glProdBal.setCcy(group.getCcy());
        glProdBal.setGlCode(group.getGlCode());
        glProdBal.setProfitCenter(group.getProfitCenter());
        glProdBal.setProdType(group.getProdType());
        glProdBal.setBusiProd(group.getBusiProd());
        glProdBal.setMarketingProd(group.getMarketingProd());
        glProdBal.setActualBal(group.getBalance());
        glProdBal.setDrActualBal(group.getDrTranAmt());
        glProdBal.setCrActualBal(group.getCrTranAmt());
        glProdBal.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glProdBal.setCompany(group.getCompany());
        glProdBal.setSeqNo(group.getSeqNo()); //分表号
        return glProdBal;
    }

    /**
     * 获取余额查询的字段值
     *
     * @param group 产品汇总记录
     * @return 余额查询条件
     */
    private GlProdBalPresume covertBalParamModel(GlProdGroupPresume group) {

        // Copies only the identifying fields that covertBalModel also sets and leaves amounts and
        // timestamp unset, so the selectOne in updProdBal receives just the group row's product
        // key.
        GlProdBalPresume glProdBal = new GlProdBalPresume();
        glProdBal.setSystemId(group.getSystemId());
        glProdBal.setBranch(group.getBranch());
        glProdBal.setSourceBranch(group.getSourceBranch());
        glProdBal.setCcy(group.getCcy());
        glProdBal.setGlCode(group.getGlCode());
        glProdBal.setProfitCenter(group.getProfitCenter());
        glProdBal.setProdType(group.getProdType());
        glProdBal.setBusiProd(group.getBusiProd());
        glProdBal.setMarketingProd(group.getMarketingProd());
        glProdBal.setCompany(group.getCompany());
        glProdBal.setSeqNo(group.getSeqNo()); //分表号

        return glProdBal;
    }

}
