/*
 * Copies month situation rows into the situation unload table and tags each row with unload type
 * "02". beforeSegment deletes by the segment's start and end bounds and that type. writeChunk
 * then, for each chunk item, selects the source rows, maps them to unload rows, stamps the type
 * and a sequence number, and batch-inserts them. Other steps in this package write "03" and "04"
 * rows to the same repository, so the type used in the delete and the type used in the insert must
 * stay equal.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.GlMonthSituationToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlMonthSituation;
import com.dalnovex.accounting.dbmodel.GlUnloadSituation;
import com.dalnovex.accounting.engine.dao.impl.GlMonthSituationDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlUnloadSeq;
import com.dalnovex.accounting.unload.repository.GlUnloadSituationRepository;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("monthSituationUnloadStep")
public class MonthSituationUnloadStep extends BaseSegmentStep<GlMonthSituation, GlMonthSituation> {

    private static final Logger log = LoggerFactory.getLogger(MonthSituationUnloadStep.class);
    @Resource
    private GlMonthSituationDao glMonthSituationDao;
    @Resource
    private GlUnloadSituationRepository glUnloadSituationRepository;


    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // Capacity 3 gives a 4-bucket table with a resize threshold of 3 (4 × 0.75), so the three
        // entries below fit without rehashing.
        Map<String, Object> map = new HashMap<>(3);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("unloadType", "02");
        glUnloadSituationRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<GlMonthSituation> items) {
        for (GlMonthSituation base : items) {
            // Each chunk item serves as the query criteria, so a chunk of three items runs three
            // selects and three batch inserts. An empty chunk calls neither the DAO nor the
            // repository.
            List<GlMonthSituation> glMonthSituations = glMonthSituationDao.selectList(base);

            List<GlUnloadSituation> glUnloadSituations = GlMonthSituationToUnloadConvert.INSTANCE.to(glMonthSituations);
            glUnloadSituations.stream().forEach(item -> item.setUnloadType("02"));
            glUnloadSituations.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));

            glUnloadSituationRepository.batchInsertUnload(glUnloadSituations);
        }
    }
}
