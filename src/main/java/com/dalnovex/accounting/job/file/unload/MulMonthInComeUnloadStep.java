/*
 * Copies rows read through MulGlMonthIncomeDao into the income unload table under unload type
 * "04". beforeSegment deletes by the segment's start and end and that type. writeChunk then, per
 * chunk item, selects the source rows, converts them, stamps type and sequence number, and
 * batch-inserts them. MulInComeUnloadStep writes "03" rows to the same repository, so the two "04"
 * literals here must stay equal.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlMonthIncomeToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadIncome;
import com.dalnovex.accounting.dbmodel.MulGlMonthIncome;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthIncomeDao;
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

@Service("mulMonthInComeUnloadStep")
public class MulMonthInComeUnloadStep extends BaseSegmentStep<MulGlMonthIncome, MulGlMonthIncome> {

    private static final Logger log = LoggerFactory.getLogger(MulMonthInComeUnloadStep.class);
    @Resource
    private MulGlMonthIncomeDao mulGlMonthIncomeDao;
    @Resource
    private GlUnloadIncomeRepository glUnloadIncomeRepository;


    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // The keys cometStart, cometEnd and unloadType are the parameters the repository's delete
        // receives, so a renamed key changes what that call is given.
        Map<String, Object> map = new HashMap<>(3);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("unloadType", "04");
        glUnloadIncomeRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlMonthIncome> items) {
        for (MulGlMonthIncome base : items) {
            List<MulGlMonthIncome> mulGlIncomeStats = mulGlMonthIncomeDao.selectList(base);
            List<GlUnloadIncome> glUnloadIncomes = MulGlMonthIncomeToUnloadConvert.INSTANCE.to(mulGlIncomeStats);
            glUnloadIncomes.stream().forEach(item -> item.setUnloadType("04"));
            // Each row gets a fresh GlUnloadSeq, and its generated number is stored as a string.
            // Report frequency and year are not set in this step.
            glUnloadIncomes.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadIncomeRepository.batchInsertUnload(glUnloadIncomes);
        }
    }
}
