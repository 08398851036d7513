/*
 * Finds unbalanced general-ledger postings for a run date and moves them into error records.
 * postDataCheck picks which systems to check: either the one passed in, or every system that the
 * file-check DAO returns for the file type and date with status "I". It then calls dataCheck for
 * each. dataCheck runs two unbalanced-group queries, turns each group into an error log row and
 * collects every posting in that group. Those postings become error history rows and are
 * optionally deleted, both error tables are written with indexes assigned first, and the file
 * check for that system is marked "E".
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlErrorPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.job.mq.MqGlPostComponent;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 平衡检查公共
 */
@Component
public class BalanceCheckComponent {

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private MqGlPostComponent mqGlPostComponent;

    @Resource
    private GlErrorLogDao glErrorLogDao;

    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private GlIndexCommon glIndexCommon;

    public void postDataCheck(String dataFlag, Date runDate, String fileType, boolean isDelete, String systemId) {
        // When no systemId is given, each system found in the file-check table is checked on its
        // own. A failure in one system stops the loop for the rest.
        if(BusiUtil.isNull(systemId)) {
            List<BsFileCheck> bsFileChecks = bsFileCheckDao.getSystem(fileType, runDate, "I"); //处理状态为已初始化
            for (BsFileCheck fileCheck : bsFileChecks) {
                dataCheck(dataFlag, runDate, fileType, fileCheck.getSystemId(), isDelete);
            }
        }else{//单系统处理
            dataCheck(dataFlag, runDate, fileType, systemId, isDelete);
        }
    }

    /**
     * 平衡检查
     * @param dataFlag    数据标志
     * @param rundate     job日期
     * @param fileType    文件类型
     * @param system      对应系统
     * @param isDelete    是否删除不平衡的流水
     */
    private void dataCheck(String dataFlag, Date rundate, String fileType, String system, boolean isDelete) {
        // This probe row is the shared parameter for both group queries. It limits them to the run
        // date, the data flag, the system and postings whose balance-deal flag is still "N".
        BsGlPost bsGlPost = new BsGlPost();
        bsGlPost.setPostDate(rundate);
        bsGlPost.setDataFlag(dataFlag);
        bsGlPost.setSystemId(system);
        bsGlPost.setBalanceDealFlag("N"); //未处理过的
        //不平分组
        List<GlErrorLog> glErrorLogs  = new LinkedList<GlErrorLog>();
        List<BsGlPost> bsGlPostListError = new ArrayList<BsGlPost>();
        List<BsGlPost> bsGlPostList = bsGlPostDao.selectList("selectForBalanceCheck8ForPost",bsGlPost);
        // The two queries find unbalanced groups by different rules, but their results go through
        // identical handling below. A group returned by both gets logged twice.
        List<BsGlPost> bsGlPostListCm = bsGlPostDao.selectList("selectForBalanceCheck10ForPost",bsGlPost);
        if(BusiUtil.isNotNull(bsGlPostList)){
            for(BsGlPost glPost : bsGlPostList){
                GlErrorLog glErrorLog = new GlErrorLog();
                glErrorLog.setCcy(glPost.getCcy());
                glErrorLog.setSourceType(glPost.getSourceType());
                glErrorLog.setTranDate(rundate);
                glErrorLog.setEffectDate(glPost.getValueDate());
                glErrorLog.setReference(glPost.getReference());
                glErrorLog.setBranch(glPost.getBranch());
                glErrorLog.setNarrative("总账平衡检查失败 "+glPost.getReference());
                // The system is copied onto the group row so that selectAllForCheck, which reuses
                // that row as its parameter, fetches only the current system's postings of that
                // reference.
                glPost.setSystemId(system);
                glErrorLogs.add(glErrorLog);
                bsGlPostListError.addAll(bsGlPostDao.selectList("selectAllForCheck",glPost));
            }
        }
        if(BusiUtil.isNotNull(bsGlPostListCm)){
            for(BsGlPost glPost : bsGlPostListCm){
                GlErrorLog glErrorLog = new GlErrorLog();
                glErrorLog.setCcy(glPost.getCcy());
                glErrorLog.setSourceType(glPost.getSourceType());
                glErrorLog.setTranDate(rundate);
                glErrorLog.setEffectDate(glPost.getValueDate());
                glErrorLog.setReference(glPost.getReference());
                glErrorLog.setBranch(glPost.getBranch());
                glErrorLog.setNarrative("总账平衡检查失败 "+glPost.getReference());
                glErrorLogs.add(glErrorLog);
                glPost.setSystemId(system);
                bsGlPostListError.addAll(bsGlPostDao.selectList("selectAllForCheck",glPost));
            }
        }

        // Writing depends only on whether any posting rows were found. If groups were logged but
        // selectAllForCheck returned nothing for all of them, no error log, history or status
        // update is written.
        if(!bsGlPostListError.isEmpty()){
            List<GlErrorPostHist> glErrorPostHists = new LinkedList<GlErrorPostHist>();
            for(BsGlPost glPostError:bsGlPostListError){
                GlErrorPostHist glErrorPostHist = (GlErrorPostHist) BsGlPostToGlErrorPostHistConvert.INSTANCE.to(glPostError);
                glErrorPostHist.setErrorDesc("总账借贷不平衡");
                glErrorPostHists.add(glErrorPostHist);
            }
            // Deletion uses the same list the history rows were built from, so every removed
            // posting has a matching history row.
            if(isDelete){
                //BsGlPost删除
                bsGlPostDao.deleteAddBatch("delete", bsGlPostListError);
            }
            // Indexes are assigned to the log rows before the batch insert, and likewise for
            // history rows, so the inserted rows carry them.
            glIndexCommon.addGlErrorLogIndex(glErrorLogs);
            //不平错误明细日志
            glErrorLogDao.insertAddBatch(glErrorLogs);
            glIndexCommon.addGlErrorPostHistIndex(glErrorPostHists);
            //不平错误明细历史
            glErrorPostHistDao.insertAddBatch(glErrorPostHists);
            //修改文件校验状态
            bsFileCheckDao.updateByFile(fileType, system, rundate, "E");
        }
    }
}
