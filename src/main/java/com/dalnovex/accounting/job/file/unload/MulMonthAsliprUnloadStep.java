/*
 * Copies rows read through MulGlMonthAsliprInfoDao into the aslipr unload table under unload type
 * "04". beforeSegment deletes by the segment's start and end and that type. writeChunk then, per
 * chunk item, selects the source rows, converts them, stamps type and sequence number, and
 * batch-inserts them. MulAsliprUnloadStep writes "03" rows to the same repository, so the two "04"
 * literals here must stay equal.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlMonthAsliprInfoToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadAsliprInfo;
import com.dalnovex.accounting.dbmodel.MulGlMonthAsliprInfo;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthAsliprInfoDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlUnloadSeq;
import com.dalnovex.accounting.unload.repository.GlUnloadAsliprInfoRepository;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("mulMonthAsliprUnloadStep")
public class MulMonthAsliprUnloadStep extends BaseSegmentStep<MulGlMonthAsliprInfo, MulGlMonthAsliprInfo> {

    private static final Logger log = LoggerFactory.getLogger(MulMonthAsliprUnloadStep.class);
    @Resource
    private MulGlMonthAsliprInfoDao mulGlMonthAsliprInfoDao;
    @Resource
    private GlUnloadAsliprInfoRepository glUnloadAsliprInfoRepository;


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
        glUnloadAsliprInfoRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlMonthAsliprInfo> items) {
        for (MulGlMonthAsliprInfo base : items) {
            List<MulGlMonthAsliprInfo> mulMonthAsliprInfos = mulGlMonthAsliprInfoDao.selectList(base);
            List<GlUnloadAsliprInfo> glUnloadAsliprInfos = MulGlMonthAsliprInfoToUnloadConvert.INSTANCE.to(mulMonthAsliprInfos);
            // Unlike the "03" aslipr step, no year or frequency type is set here. Only the unload
            // type and the sequence number are filled after conversion.
            glUnloadAsliprInfos.stream().forEach(item -> item.setUnloadType("04"));
            glUnloadAsliprInfos.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadAsliprInfoRepository.batchInsertUnload(glUnloadAsliprInfos);
        }
    }
}
