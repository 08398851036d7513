/*
 * Copies rows read through MulGlMonthProfitsDao into the profits unload table under unload type
 * "04". beforeSegment deletes by the segment's start and end and that type. writeChunk then, per
 * chunk item, selects the source rows, converts them, stamps type and sequence number, and
 * batch-inserts them. MulProfitsUnloadStep writes "03" rows to the same repository, so the two
 * "04" literals here must stay equal.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlMonthProfitsToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadProfits;
import com.dalnovex.accounting.dbmodel.MulGlMonthProfits;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthProfitsDao;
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

@Service("mulMonthProfitsUnloadStep")
public class MulMonthProfitsUnloadStep extends BaseSegmentStep<MulGlMonthProfits, MulGlMonthProfits> {

    private static final Logger log = LoggerFactory.getLogger(MulMonthProfitsUnloadStep.class);
    @Resource
    private MulGlMonthProfitsDao mulGlMonthProfitsDao;
    @Resource
    private GlUnloadProfitsRepository glUnloadProfitsRepository;


    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // Capacity 3 gives a 4-bucket table with a resize threshold of 3 (4 × 0.75), so the three
        // entries fit without rehashing.
        Map<String, Object> map = new HashMap<>(3);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("unloadType", "04");
        glUnloadProfitsRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlMonthProfits> items) {
        for (MulGlMonthProfits base : items) {
            // Each chunk item acts as the query criteria. A chunk of two items runs two selects
            // and two batch inserts, and an empty chunk runs none.
            List<MulGlMonthProfits> mulGlMonthProfits = mulGlMonthProfitsDao.selectList(base);
            List<GlUnloadProfits> glUnloadProfits = MulGlMonthProfitsToUnloadConvert.INSTANCE.to(mulGlMonthProfits);
            glUnloadProfits.stream().forEach(item -> item.setUnloadType("04"));
            glUnloadProfits.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadProfitsRepository.batchInsertUnload(glUnloadProfits);
        }
    }
}
