/*
 * Copies daily income-statement records for one segment into the income unload table.
 * beforeSegment deletes by the segment bounds and unload type 01. writeChunk looks up each chunk
 * item's rows, converts them to unload rows and batch-inserts them. Each row is stamped with type
 * 01, report frequency DL, its report-date year and a generated sequence number. The monthly
 * income step writes to the same repository with type 02.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.GlIncomeStatementToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlIncomeStatement;
import com.dalnovex.accounting.dbmodel.GlUnloadIncome;
import com.dalnovex.accounting.engine.dao.impl.GlIncomeStatementDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlUnloadSeq;
import com.dalnovex.accounting.unload.repository.GlUnloadIncomeRepository;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("inComeUnloadStep")
public class InComeUnloadStep extends BaseSegmentStep<GlIncomeStatement,GlIncomeStatement> {
    private static final Logger log = LoggerFactory.getLogger(InComeUnloadStep.class);
    @Resource
    private GlIncomeStatementDao   glIncomeStatemengtDao;
    @Resource
    private GlUnloadIncomeRepository  glUnloadIncomeRepository;

    @Override
    public void beforeSegment(StepContext stepContext) {
        //表中有历史数据,需要删除区间段的数据
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // Delete keys are the segment's start and end plus type 01, so the type here and in
        // writeChunk must stay equal.
        Map<String,Object>  map = new HashMap<>(3);
        map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("unloadType","01");
        glUnloadIncomeRepository.deleteBeforeSegment(map);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlIncomeStatement> glIncomeStatements) {
        for(GlIncomeStatement base:glIncomeStatements){
            // The chunk item is passed as the query argument; every returned statement row is
            // converted and inserted together.
            List<GlIncomeStatement> glIncomeStatementList = glIncomeStatemengtDao.selectList(base);
            List<GlUnloadIncome> glUnloadIncomeList = GlIncomeStatementToUnloadConvert.INSTANCE.to(glIncomeStatementList);
            //设置卸数数据卸数类型
            glUnloadIncomeList.stream().forEach(item->item.setUnloadType("01"));
            //设置卸数数据表报频率
            glUnloadIncomeList.stream().forEach(item->item.setReportFreq("DL"));
            //设置卸数数据所属年
            glUnloadIncomeList.stream().forEach(item->item.setYear(String.valueOf(DateUtil.getYear(item.getReportDate()))));
            //设置seqNo值
            glUnloadIncomeList.stream().forEach(item->item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            // One batch insert per chunk item.
            glUnloadIncomeRepository.batchInsertUnload(glUnloadIncomeList);
        }
    }
}
