/*
 * Copies rows read through MulGlProfitsStatementDao into the profits unload table under unload
 * type "03". beforeSegment deletes by the segment's start and end and that type. writeChunk then,
 * per chunk item, selects the source rows, converts them, fills type, frequency type "DL" and
 * sequence number, and batch-inserts them. MulMonthProfitsUnloadStep writes "04" rows to the same
 * repository, so the two "03" literals here must stay equal.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlProfitsStatementToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadProfits;
import com.dalnovex.accounting.dbmodel.MulGlProfitsStatement;
import com.dalnovex.accounting.engine.dao.impl.MulGlProfitsStatementDao;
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

@Service("mulProfitsUnloadStep")
public class MulProfitsUnloadStep extends BaseSegmentStep<MulGlProfitsStatement, MulGlProfitsStatement> {

    private static final Logger log = LoggerFactory.getLogger(MulProfitsUnloadStep.class);
    @Resource
    private MulGlProfitsStatementDao mulGlProfitsStatementDao;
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
        map.put("unloadType", "03");
        glUnloadProfitsRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlProfitsStatement> items) {
        for (MulGlProfitsStatement base : items) {
            List<MulGlProfitsStatement> mulGlProfitsStatements = mulGlProfitsStatementDao.selectList(base);
            List<GlUnloadProfits> glUnloadProfitss = MulGlProfitsStatementToUnloadConvert.INSTANCE.to(mulGlProfitsStatements);
            glUnloadProfitss.stream().forEach(item -> item.setUnloadType("03"));
            // Profit rows get frequency type "DL". Unlike the "03" income and business situation
            // steps, no year is derived from the report date.
            glUnloadProfitss.stream().forEach(item -> item.setFreqType("DL"));
            glUnloadProfitss.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadProfitsRepository.batchInsertUnload(glUnloadProfitss);
        }
    }
}
