/*
 * Copies rows read through MulGlMonthSituationDao into the situation unload table under unload
 * type "04". beforeSegment deletes by the segment's start and end and that type. writeChunk then,
 * per chunk item, selects the source rows, converts them, stamps type and sequence number, and
 * batch-inserts them. Other steps in this package write "02" and "03" rows to the same repository,
 * so both "04" literals here must stay equal.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlMonthSituationToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadSituation;
import com.dalnovex.accounting.dbmodel.MulGlMonthSituation;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthSituationDao;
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

@Service("mulMonthSituationUnloadStep")
public class MulMonthSituationUnloadStep extends BaseSegmentStep<MulGlMonthSituation, MulGlMonthSituation> {

    private static final Logger log = LoggerFactory.getLogger(MulMonthSituationUnloadStep.class);
    @Resource
    private MulGlMonthSituationDao mulGlMonthSituationDao;
    @Resource
    private GlUnloadSituationRepository glUnloadSituationRepository;


    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // The keys cometStart, cometEnd and unloadType are the parameters the repository's delete
        // receives, so renaming a key changes what that call is given.
        Map<String, Object> map = new HashMap<>(3);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("unloadType", "04");
        glUnloadSituationRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlMonthSituation> items) {
        for (MulGlMonthSituation base : items) {
            List<MulGlMonthSituation> mulGlMonthSituations = mulGlMonthSituationDao.selectList(base);

            List<GlUnloadSituation> glUnloadSituations = MulGlMonthSituationToUnloadConvert.INSTANCE.to(mulGlMonthSituations);
            // Only the unload type and sequence number are filled here, whereas the "03" situation
            // step also sets report frequency and year.
            glUnloadSituations.stream().forEach(item -> item.setUnloadType("04"));
            glUnloadSituations.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));

            glUnloadSituationRepository.batchInsertUnload(glUnloadSituations);
        }
    }
}
