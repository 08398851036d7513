/*
 * Moves product account balances into history, one branch at a time for each branch in the chunk.
 * For each branch it selects the balance rows, converts them to history rows, fills in missing
 * index ids from a sequence, stamps the run date as the backup date, batch-inserts them and then
 * deletes the source rows with the same branch filter.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GlProdAcctBalToGlProdAcctBalHistConvert;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalHist;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("prodAcctBalBackUpStep")
public class ProdAcctBalBackUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;
    @Resource
    private GlProdAcctBalHistDao glProdAcctBalHistDao;
    @Resource
    private GlStor glStor;

    public void writeChunk(StepContext batchContext, List<GlFmBranch> glFmBranchList) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (GlFmBranch glFmBranch : glFmBranchList) {
            GlProdAcctBal queryParam = new GlProdAcctBal();
            queryParam.setBranch(glFmBranch.getBranch());
            List<GlProdAcctBal> glProdAcctBalList = glProdAcctBalDao.selectList(queryParam);
            // Branches without balances are skipped, so no empty insert or delete is issued.
            if (BusiUtil.isNull(glProdAcctBalList)) { continue; }
            // 每个机构单独备份，避免重复插入前一机构的记录
            List<GlProdAcctBalHist> glProdAcctBalHistList = new ArrayList<>();
            for (GlProdAcctBal glProdAcctBal : glProdAcctBalList) {
                GlProdAcctBalHist glProdAcctBalHist =
                        GlProdAcctBalToGlProdAcctBalHistConvert.INSTANCE.to(glProdAcctBal);
                // A converted row keeps its index id and gets a new sequence value only when it
                // has none.
                if (BusiUtil.isNull(glProdAcctBalHist.getGlIndexId())) {
                    glProdAcctBalHist.setGlIndexId(GlSequences.getGlProdAcctBalHistSeq());
                }
                glProdAcctBalHist.setBackupDate(runDate);
                glProdAcctBalHist.setSendSystem(glProdAcctBal.getSendSystem());
                glProdAcctBalHistList.add(glProdAcctBalHist);
            }
            glProdAcctBalHistDao.insertAddBatch(glProdAcctBalHistList);
            // The delete reuses the branch-only query and runs after the insert, removing just
            // this branch's balances.
            glProdAcctBalDao.delete(queryParam);
        }
    }
}
