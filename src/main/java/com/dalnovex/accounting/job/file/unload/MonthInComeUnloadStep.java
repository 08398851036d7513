/*
 * Copies monthly income statistics for one segment into the income unload table shared with the
 * daily income step. beforeSegment deletes by the segment bounds with unload type 02. writeChunk
 * converts each item's looked-up rows and inserts them with type 02 and a sequence number. Year
 * and report frequency are not set here, so their values are whatever the converter produced.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.GlMonthIncomeStatToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlMonthIncomeStat;
import com.dalnovex.accounting.dbmodel.GlUnloadIncome;
import com.dalnovex.accounting.engine.dao.impl.GlMonthIncomeStatDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlUnloadSeq;
import com.dalnovex.accounting.unload.repository.GlUnloadIncomeRepository;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("monthInComeUnloadStep")
public class MonthInComeUnloadStep extends BaseSegmentStep<GlMonthIncomeStat,GlMonthIncomeStat> {
    private static final Logger log = LoggerFactory.getLogger(MonthInComeUnloadStep.class);
    @Resource
    private GlMonthIncomeStatDao glMonthIncomeStatDao;
    @Resource
    private GlUnloadIncomeRepository glUnloadIncomeRepository;

    @Override
    public void beforeSegment(StepContext stepContext) {
        //表中有历史数据,需要删除区间段的数据
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // The delete keys are the segment bounds plus type 02, the type stamped on the inserts
        // below.
        Map<String,Object>  map = new HashMap<>(3);
        map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("unloadType","02");
        glUnloadIncomeRepository.deleteBeforeSegment(map);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlMonthIncomeStat> glMonthIncomeStats) {
        for(GlMonthIncomeStat base:glMonthIncomeStats){
            // The chunk item works as the query argument, and every row found is converted for one
            // batch insert.
            List<GlMonthIncomeStat> glMonthIncomeStatList = glMonthIncomeStatDao.selectList(base);
            List<GlUnloadIncome> glUnloadIncomeList = GlMonthIncomeStatToUnloadConvert.INSTANCE.to(glMonthIncomeStatList);
            //设置卸数数据卸数类型
            glUnloadIncomeList.stream().forEach(item->item.setUnloadType("02"));
            //设置seqNo值
            glUnloadIncomeList.stream().forEach(item->item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadIncomeRepository.batchInsertUnload(glUnloadIncomeList);
        }
    }
}
