/*
 * Copies rows read through MulGlBusinessSituationDao into the situation unload table under unload
 * type "03". beforeSegment deletes by the segment bounds and that type. writeChunk then, per chunk
 * item, selects, converts, fills type, report frequency, year and sequence number, and
 * batch-inserts. MonthSituationUnloadStep and MulMonthSituationUnloadStep use "02" and "04" on the
 * same repository, so this step's type must stay distinct from those and equal in both methods.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlBussSituationToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadSituation;
import com.dalnovex.accounting.dbmodel.MulGlBusinessSituation;
import com.dalnovex.accounting.engine.dao.impl.MulGlBusinessSituationDao;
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

@Service("mulBusiSituationUnloadStep")
public class MulBusiSituationUnloadStep extends BaseSegmentStep<MulGlBusinessSituation, MulGlBusinessSituation> {

    private static final Logger log = LoggerFactory.getLogger(MulBusiSituationUnloadStep.class);
    @Resource
    private MulGlBusinessSituationDao mulGlBusinessSituationDao;
    @Resource
    private GlUnloadSituationRepository glUnloadSituationRepository;


    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // Capacity 3 gives a 4-bucket table with a resize threshold of 3 (4 × 0.75), so the three
        // entries fit without a resize.
        Map<String, Object> map = new HashMap<>(3);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("unloadType", "03");
        glUnloadSituationRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlBusinessSituation> items) {
        for (MulGlBusinessSituation base : items) {
            List<MulGlBusinessSituation> mulGlBusinessSituations = mulGlBusinessSituationDao.selectList(base);
            List<GlUnloadSituation> glUnloadSituations = MulGlBussSituationToUnloadConvert.INSTANCE.to(mulGlBusinessSituations);
            glUnloadSituations.stream().forEach(item -> item.setUnloadType("03"));
            glUnloadSituations.stream().forEach(item -> item.setReportFreq("DL"));
            // The year is set after conversion from each row's report date through
            // DateUtil.getYear and String.valueOf, so it is stored as text taken from the
            // converted row.
            glUnloadSituations.stream().forEach(item -> item.setYear(String.valueOf(DateUtil.getYear(item.getReportDate()))));
            glUnloadSituations.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadSituationRepository.batchInsertUnload(glUnloadSituations);
        }
    }
}
