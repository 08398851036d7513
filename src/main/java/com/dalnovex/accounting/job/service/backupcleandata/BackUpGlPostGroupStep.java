/*
 * Backs up and clears GlPostGroup rows branch by branch, where each chunk item only supplies a
 * branch. For that branch, backUpAndClearGlPostGroup selects the rows to clean, copies them into
 * GlPostGroupHist with a backup date, a timestamp, status P and fresh sequence ids, then deletes
 * the originals. The run dates come from the GlSystem object stored in the step context under the
 * SYSTEM code. backUpAndClearGlPostGroup is public so BackUpGlPostOldGroupStep can run the same
 * logic with an earlier date.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlPostGroupToGlPostGroupHistConvert;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroupHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpGlPostGroupStep")
public class BackUpGlPostGroupStep extends BaseSegmentStep<GlPostGroup, GlPostGroup> {


    private static final Logger log = LoggerFactory.getLogger(BackUpGlPostGroupStep.class);


    @Resource
    private GlStor glStor;
    @Resource
    private GlPostGroupDao glPostGroupDao;
    @Resource
    private GlPostGroupHistDao glPostGroupHistDao;


    @Override
    public void writeChunk(StepContext stepContext, List<GlPostGroup> item) {
        //获取运行日期、下一营业日
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();
        // There is one call per chunk item, so items that share a branch each trigger their own
        // call with the same arguments.
        for (GlPostGroup glPostGroup : item) {
            //获取单条数据的branch
            String branch = glPostGroup.getBranch();
            //调用对整行数据执行备份和清除的方法
            this.backUpAndClearGlPostGroup(nextRunDate, branch);
        }
    }

    /**
     * 提炼方法，此方法可以被调用，本步骤和旧数据备份是同样的逻辑
     *
     * @param nextRunDate
     * @param branch
     */
    public void backUpAndClearGlPostGroup(Date nextRunDate, String branch) {
        //根据branch查询满足条件的原表数据
        Map<String, Object> param = new HashMap<>(1);
        // Both values are named parameters of the getGlPostGroupByBranchForClean statement.
        param.put("nextRunDate", nextRunDate);
        param.put("branch", branch);
        //如果广播的机构下已经没有数据了，就不做备份和清除操作了
        List<GlPostGroup> glPostGroups = this.glPostGroupDao.selectList("getGlPostGroupByBranchForClean", param);
        if (BusiUtil.isNull(glPostGroups)) {
            return;
        }

        //根据nextRunDate计算备份日期
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        //对原表中的数据进行必要的转换，生成历史表的数据集合
        List<GlPostGroupHist> histList = new ArrayList<>();
        for (GlPostGroup po : glPostGroups) {
            GlPostGroupHist glPostGroupHistPo = GlPostGroupToGlPostGroupHistConvert.INSTANCE.to(po);
            glPostGroupHistPo.setBackupDate(lastNextRunDate);
            // The timestamp is taken per row, so rows in one batch can differ in their sub-second
            // part.
            glPostGroupHistPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glPostGroupHistPo.setStatus("P");
            histList.add(glPostGroupHistPo);
        }
        //按历史数据条数批量获取序列号
        List<Long> glPostGroupSeq = GlSequences.getGlPostGroupSeq(histList.size());
        //给历史表的id主键赋值
        for (int i = 0; i < histList.size(); i++) {
            // The ids are drawn in one call for histList.size() values and matched by index, so
            // the i-th history row gets the i-th id.
            histList.get(i).setGlIndexId(glPostGroupSeq.get(i));
        }
        //将数据批量插入历史表，并删除原表数据
        this.glPostGroupHistDao.insertAddBatch(histList);
        // The history insert runs before the delete, so rows are copied before they are removed
        // from GlPostGroup.
        this.glPostGroupDao.deleteAddBatch("deleteGlPostGroup", glPostGroups);
    }

}
