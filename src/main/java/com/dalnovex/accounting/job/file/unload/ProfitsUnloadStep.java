/*
 * Copies profit statement rows into the unload table for one segment of a batch run. Before a
 * segment is written, beforeSegment deletes unload rows of type "01" that fall between the
 * segment's start and end values, so a rerun of the same segment does not stack new rows on the
 * old ones. writeChunk then uses each item read as a query, converts the matching statements,
 * stamps each one with type "01", frequency "DL" and a sequence number, and batch-inserts them.
 * The delete must run before the chunks of that segment are written.
 */
package com.dalnovex.accounting.job.file.unload;

import com.dalnovex.accounting.convert.GlProfitsStatementToUnloadConvert;
import com.dalnovex.accounting.dbmodel.GlProfitsStatement;
import com.dalnovex.accounting.dbmodel.GlUnloadProfits;
import com.dalnovex.accounting.engine.dao.impl.GlProfitsStatementDao;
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

@Service("profitsUnloadStep")
public class ProfitsUnloadStep extends BaseSegmentStep<GlProfitsStatement,GlProfitsStatement> {

    private static final Logger log = LoggerFactory.getLogger(ProfitsUnloadStep.class);


    @Resource
    private GlProfitsStatementDao glProfitsStatementDao;

    @Resource
    private GlUnloadProfitsRepository glUnloadProfitsRepository;

    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable  end = stepContext.getSegment().getSegmentEnd();
        Comparable start = stepContext.getSegment().getSegmentStart();//起始值



        // The keys are the parameter names the repository delete reads. "01" is the same unload
        // type that writeChunk stamps, so the delete targets rows of the type this step inserts.
        Map<String,Object> map = new HashMap<String,Object>(3);
        map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("unloadType","01");
        glUnloadProfitsRepository.deleteBeforeSegment(map);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlProfitsStatement> glProfitsStatements) {

        for(GlProfitsStatement mid:glProfitsStatements){

            // The chunk item serves as the query example, so one item can return several
            // statements, and all of them are inserted together.
            List<GlProfitsStatement> glProfitsStatementList = glProfitsStatementDao.selectList(mid);
            List<GlUnloadProfits> glUnloadProfitsList = GlProfitsStatementToUnloadConvert.INSTANCE.to(glProfitsStatementList);

            glUnloadProfitsList.stream().forEach(x->x.setUnloadType("01"));
            glUnloadProfitsList.stream().forEach(y->y.setFreqType("DL"));
            // A new GlUnloadSeq is created for every row, so each inserted row gets its own
            // generated number.
            glUnloadProfitsList.stream().forEach(z->z.setSeqNo(String.valueOf(new GlUnloadSeq().generateSeqNo())));
            glUnloadProfitsRepository.batchInsertUnload(glUnloadProfitsList);
        }
    }

}
