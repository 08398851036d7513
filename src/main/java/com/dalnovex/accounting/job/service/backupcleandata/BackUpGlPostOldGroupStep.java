/*
 * Runs the GlPostGroup backup and clean for data left over from earlier days. getSegmentCondMap
 * adds the run date minus one day to the segment query conditions. writeChunk passes each item's
 * branch, with nextRunDate minus one day, to the backUpAndClearGlPostGroup method of
 * BackUpGlPostGroupStep, so both steps share one backup and delete routine.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 备份旧数据的意图是把此前的数据都做一次备份和清理
 */
@Service("backUpGlPostOldGroupStep")
public class BackUpGlPostOldGroupStep extends BaseSegmentStep<GlPostGroup, GlPostGroup> {

    private static final Logger log = LoggerFactory.getLogger(BackUpGlPostOldGroupStep.class);


    private static final Logger logger = LoggerFactory.getLogger(BackUpGlPostOldGroupStep.class);


    @Resource
    private GlStor glStor;
    @Resource
    private BackUpGlPostGroupStep backUpGlPostGroupStep;


    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        //对mybatis的动态条件赋值
        super.getSegmentCondMap(partitionContext, map);
        GlSystem glSystem = glStor.getGlSystem();
        // super fills the segment conditions first, and runDate is then added as the day before
        // the system run date: a run date of day D queries with D-1.
        map.put("runDate", DateUtils.addDays(glSystem.getRunDate(), -1));
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlPostGroup> item) {
        //获取运行日期、下一营业日
        GlSystem glSystem = this.glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();
        for (GlPostGroup glPostGroup : item) {
            //获取单条数据的branch
            String branch = glPostGroup.getBranch();
            //调用对整行数据执行备份和清除的方法
            this.backUpGlPostGroupStep.backUpAndClearGlPostGroup(DateUtils.addDays(nextRunDate, -1), branch);
        }
    }

}
