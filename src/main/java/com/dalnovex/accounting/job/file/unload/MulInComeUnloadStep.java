/*
 * Copies rows read through MulGlIncomeStatDao into the income unload table under unload type "03".
 * beforeSegment deletes by the segment's start and end and that type. writeChunk then, per chunk
 * item, selects the source rows, converts them, fills type, report frequency "DL", year and
 * sequence number, and batch-inserts them. MulMonthInComeUnloadStep writes "04" rows to the same
 * repository, so the two "03" literals here must stay equal.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlIncomeStatToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadIncome;
import com.dalnovex.accounting.dbmodel.MulGlIncomeStat;
import com.dalnovex.accounting.engine.dao.impl.MulGlIncomeStatDao;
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

@Service("mulInComeUnloadStep")
public class MulInComeUnloadStep extends BaseSegmentStep<MulGlIncomeStat, MulGlIncomeStat> {

    private static final Logger log = LoggerFactory.getLogger(MulInComeUnloadStep.class);
    @Resource
    private MulGlIncomeStatDao mulGlIncomeStatDao;
    @Resource
    private GlUnloadIncomeRepository glUnloadIncomeRepository;


    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        Map<String, Object> map = new HashMap<>(3);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("unloadType", "03");
        glUnloadIncomeRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlIncomeStat> items) {
        // There is one select and one batch insert per chunk item. With an empty chunk neither the
        // DAO nor the repository is called.
        for (MulGlIncomeStat base : items) {
            List<MulGlIncomeStat> mulGlIncomeStats = mulGlIncomeStatDao.selectList(base);
            List<GlUnloadIncome> glUnloadIncomes = MulGlIncomeStatToUnloadConvert.INSTANCE.to(mulGlIncomeStats);
            glUnloadIncomes.stream().forEach(item -> item.setUnloadType("03"));
            glUnloadIncomes.stream().forEach(item -> item.setReportFreq("DL"));
            // The year comes from DateUtil.getYear on each converted row's report date and is
            // turned into a string.
            glUnloadIncomes.stream().forEach(item -> item.setYear(String.valueOf(DateUtil.getYear(item.getReportDate()))));
            // Each row builds its own GlUnloadSeq and stores generateSeqNo's result as a string,
            // so no sequence object is shared between rows.
            glUnloadIncomes.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadIncomeRepository.batchInsertUnload(glUnloadIncomes);
        }
    }
}
