/*
 * Copies monthly aslipr records for one segment into the aslipr unload table that the daily step
 * also fills. Here unload type 02 keeps the two sets apart: beforeSegment deletes by the segment
 * bounds with type 02. writeChunk looks up each item's rows, converts them and inserts them with
 * type 02, their report-date year and a sequence number. No frequency is set here, so that field
 * holds whatever the converter produced.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.GlMonthsAliprInfoToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlMonthAsliprInfo;
import com.dalnovex.accounting.dbmodel.GlUnloadAsliprInfo;
import com.dalnovex.accounting.engine.dao.impl.GlMonthAsliprInfoDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlUnloadSeq;
import com.dalnovex.accounting.unload.repository.GlUnloadAsliprInfoRepository;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("monthAsliprUnloadStep")
public class MonthAsliprUnloadStep extends BaseSegmentStep<GlMonthAsliprInfo,GlMonthAsliprInfo> {
    private static final Logger log = LoggerFactory.getLogger(MonthAsliprUnloadStep.class);
    @Resource
    private GlMonthAsliprInfoDao glMonthAsliprInfoDao;
    @Resource
    private GlUnloadAsliprInfoRepository glUnloadAsliprInfoRepository;
    @Override
    public void beforeSegment(StepContext stepContext) {
        //表中有历史数据,需要删除区间段的数据
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // The delete carries type 02, unlike the daily step's 01, even though both steps write to
        // the same repository.
        Map<String,Object>  map = new HashMap<>(3);
        map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("unloadType","02");
        glUnloadAsliprInfoRepository.deleteBeforeSegment(map);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlMonthAsliprInfo> glMonthAsliprInfos) {
        for(GlMonthAsliprInfo base:glMonthAsliprInfos){
            // Each monthly item is a lookup template; all of its matching rows are converted and
            // inserted as one batch.
            List<GlMonthAsliprInfo> glMonthAsliprInfoList = glMonthAsliprInfoDao.selectList(base);
            List<GlUnloadAsliprInfo> glUnloadAsliprInfoList = GlMonthsAliprInfoToUnloadConvert.INSTANCE.to(glMonthAsliprInfoList);
            //设置卸数数据卸数类型
            glUnloadAsliprInfoList.stream().forEach(item->item.setUnloadType("02"));
            //设置卸数数据所属年
            glUnloadAsliprInfoList.stream().forEach(item->item.setYear(String.valueOf(DateUtil.getYear(item.getReportDate()))));
            //设置seqNo值
            glUnloadAsliprInfoList.stream().forEach(item->item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadAsliprInfoRepository.batchInsertUnload(glUnloadAsliprInfoList);
        }
    }
}
