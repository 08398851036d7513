/*
 * Copies monthly profits statistics for one segment into the profits unload table. beforeSegment
 * deletes by the segment bounds and unload type 02. writeChunk converts the rows found for each
 * chunk item and inserts them with type 02 and a sequence number. Year and frequency are not set
 * here, so they keep the values the converter produced.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.GlMonthProfitsStaToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlMonthProfitsSta;
import com.dalnovex.accounting.dbmodel.GlUnloadProfits;
import com.dalnovex.accounting.engine.dao.impl.GlMonthProfitsStaDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlUnloadSeq;
import com.dalnovex.accounting.unload.repository.GlUnloadProfitsRepository;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("monthProfitsUnloadStep")
public class MonthProfitsUnloadStep extends BaseSegmentStep<GlMonthProfitsSta,GlMonthProfitsSta> {
    private static final Logger log = LoggerFactory.getLogger(MonthProfitsUnloadStep.class);
    @Resource
    private GlMonthProfitsStaDao glMonthProfitsStaDao;
    @Resource
    private GlUnloadProfitsRepository glUnloadProfitsRepository;

    @Override
    public void beforeSegment(StepContext stepContext) {
        //表中有历史数据,需要删除区间段的数据
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // The delete keys are the segment start and end plus type 02, the type writeChunk stamps
        // on new rows.
        Map<String,Object>  map = new HashMap<>(3);
        map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("unloadType","02");
        glUnloadProfitsRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(StepContext batchContext, List<GlMonthProfitsSta> glMonthProfitsStas) {
        for(GlMonthProfitsSta base:glMonthProfitsStas){
            // The chunk item is the lookup argument; all returned rows are converted and inserted
            // as one batch per item.
            List<GlMonthProfitsSta> glMonthProfitsStaList = glMonthProfitsStaDao.selectList(base);
            List<GlUnloadProfits> glUnloadProfitsList = GlMonthProfitsStaToUnloadConvert.INSTANCE.to(glMonthProfitsStaList);
            //设置卸数数据卸数类型
            glUnloadProfitsList.stream().forEach(item->item.setUnloadType("02"));
            //设置seqNo值
            glUnloadProfitsList.stream().forEach(item->item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadProfitsRepository.batchInsertUnload(glUnloadProfitsList);
        }
    }
}
