/*
 * Copies rows read through MulGlAsliprInfoDao into the aslipr unload table under unload type "03".
 * beforeSegment deletes by the segment's start and end and that type. writeChunk then, per chunk
 * item, selects the source rows, converts them, fills type, year, frequency type and sequence
 * number, and batch-inserts them. MulMonthAsliprUnloadStep writes "04" rows to the same
 * repository, so both "03" literals here must stay in step.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.MulGlAsliprInfoToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlUnloadAsliprInfo;
import com.dalnovex.accounting.dbmodel.MulGlAsliprInfo;
import com.dalnovex.accounting.engine.dao.impl.MulGlAsliprInfoDao;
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

@Service("mulAsliprUnloadStep")
public class MulAsliprUnloadStep extends BaseSegmentStep<MulGlAsliprInfo, MulGlAsliprInfo> {

    private static final Logger log = LoggerFactory.getLogger(MulAsliprUnloadStep.class);
    @Resource
    private MulGlAsliprInfoDao mulGlAsliprInfoDao;
    @Resource
    private GlUnloadAsliprInfoRepository glUnloadAsliprInfoRepository;


    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();
        // The keys cometStart, cometEnd and unloadType are the parameters the repository's delete
        // receives, so renaming a key changes what that call is given.
        Map<String, Object> map = new HashMap<>(3);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("unloadType", "03");
        glUnloadAsliprInfoRepository.deleteBeforeSegment(map);
    }

    public void writeChunk(final StepContext batchContext, final List<MulGlAsliprInfo> items) {
        for (MulGlAsliprInfo base : items) {
            List<MulGlAsliprInfo> mulGlAsliprInfos = mulGlAsliprInfoDao.selectList(base);
            List<GlUnloadAsliprInfo> glUnloadAsliprInfos = MulGlAsliprInfoToUnloadConvert.INSTANCE.to(mulGlAsliprInfos);
            glUnloadAsliprInfos.stream().forEach(item -> item.setUnloadType("03"));
            // The year is the text form of DateUtil.getYear applied to each converted row's report
            // date, so it depends on the report date the converter copied over.
            glUnloadAsliprInfos.stream().forEach(item -> item.setYear(String.valueOf(DateUtil.getYear(item.getReportDate()))));
            glUnloadAsliprInfos.stream().forEach(item -> item.setFreqType("DL"));
            glUnloadAsliprInfos.stream().forEach(item -> item.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadAsliprInfoRepository.batchInsertUnload(glUnloadAsliprInfos);
        }
    }
}
