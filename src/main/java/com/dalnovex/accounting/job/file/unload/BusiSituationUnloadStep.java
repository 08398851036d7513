/*
 * Copies daily business-situation records for one segment into the situation unload table.
 * beforeSegment deletes by the segment bounds and unload type 01. writeChunk looks up the full
 * rows for each chunk item, converts them and batch-inserts them. Each row is stamped with type
 * 01, report frequency DL, its report-date year and a generated sequence number. It has the same
 * flow as the daily aslipr step, but the frequency is written through setReportFreq.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.GlBusinessSituationToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlBusinessSituation;
import com.dalnovex.accounting.dbmodel.GlUnloadSituation;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessSituationDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlUnloadSeq;
import com.dalnovex.accounting.unload.repository.GlUnloadSituationRepository;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("busiSituationUnloadStep")
public class BusiSituationUnloadStep extends BaseSegmentStep<GlBusinessSituation,GlBusinessSituation> {
    private static final Logger log = LoggerFactory.getLogger(BusiSituationUnloadStep.class);
    @Resource
    private GlBusinessSituationDao  glBusinessSituationDao;
    @Resource
    private GlUnloadSituationRepository glUnloadSituationRepository;

    @Override
    public void beforeSegment(StepContext stepContext) {
        //表中有历史数据,需要删除区间段的数据
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // Holds the three delete keys: start and end of the segment, plus type 01 to match the
        // rows written below.
        Map<String,Object>  map = new HashMap<>(3);
        map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("unloadType","01");
        glUnloadSituationRepository.deleteBeforeSegment(map);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlBusinessSituation> glBusinessSituations) {
        for(GlBusinessSituation base:glBusinessSituations){
            // The chunk item serves as the lookup template; one item may return several rows, and
            // all of them go into one insert batch.
            List<GlBusinessSituation> glBusinessSituationList = glBusinessSituationDao.selectList(base);
            List<GlUnloadSituation> glUnloadSituationList = GlBusinessSituationToUnloadConvert.INSTANCE.to(glBusinessSituationList);
            //设置卸数数据卸数类型
            glUnloadSituationList.stream().forEach(item->item.setUnloadType("01"));
            //设置卸数数据报表频率，日表
            glUnloadSituationList.stream().forEach(item->item.setReportFreq("DL"));
            //设置卸数数据所属年
            glUnloadSituationList.stream().forEach(item->item.setYear(String.valueOf(DateUtil.getYear(item.getReportDate()))));
            //设置seqNo值
            glUnloadSituationList.stream().forEach(item->item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            // Runs once per chunk item, so a chunk of n items issues n batch inserts.
            glUnloadSituationRepository.batchInsertUnload(glUnloadSituationList);
        }
    }
}
