/*
 * Expands GL_POST_GROUP_SUM rows for a branch and the next run date into further summary rows: one
 * row for each code that getSumGlCodeGatherList returns for a row's subject code. Segmenting
 * follows GlGatherSumBranchBaseStep, with one segment per branch that has summary rows, spanning
 * only that branch. beforeSegment runs the delete keyed by next run date and branch, then stores
 * the subject map and the system record as step params. writeChunk reads those params back, builds
 * the new rows and inserts them in one batch. Unlike GlGatherSumBranchBaseStep, no transaction is
 * opened here by hand.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description 会计数据上传
 */
@Service("glGatherSumBranchSumCodeStep")
public class GlGatherSumBranchSumCodeStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static Logger logger = LoggerFactory.getLogger(GlGatherSumBranchSumCodeStep.class);

    /**
     * Step-param keys for the subject map and system record that beforeSegment stores and
     * writeChunk reads; the key spelling must match on both sides.
     */
    private static final String SUBJCET_KEY = "SUBJCET_KEY";

    private static final String GL_SYSTEM = "GL_SYSTEM";

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlPostGroupSumDao glPostGroupSumDao;

    @Resource
    private GlStor glStor;

    @Resource
    private FmRptCommon fmRptCommon;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        // The result comes only from checkGroupSumExistsForSumAll; neither the partition context
        // nor centerId is consulted.
        return glPostGroupSumDao.checkGroupSumExistsForSumAll();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String branch  = dataLocation.getNodeId();
        //检查当前机构是否有数据
        if(glPostGroupSumDao.checkGroupSumExistsForSum(branch)){
            // 不做分段处理
            Segment segment = new Segment(branch,branch,1);
            // A branch with summary rows gets the single segment (branch, branch, 1) and is never
            // split; a branch without them gets no segment.
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }
        return new ArrayList<>();
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        logger.info("glGatherSumBranchSumCodeStep getSubSegmentList..segment is {}",JSONS.toJSONString(segment));
        // A null segment yields no sub-segments; otherwise the one segment is passed through
        // unchanged.
        if (Objects.isNull(segment)) {
            return new ArrayList<Segment>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        Comparable startGlCode = segment.getSegmentStart();
        Comparable endGlCode = segment.getSegmentEnd();
        // Its next run date keys both the delete below and the select in writeChunk.
        GlSystem glSystem = glSystemDao.selectGlSystem( new GlSystem());
        logger.info("glGatherSumBranchSumCodeStep beforeSegment..clean GL_POST_GROUP_SUM..startGlCode is {},endGlCode is {}",startGlCode,endGlCode);

        // The delete below is keyed only by next run date and this branch, not by each superior
        // branch as in GlGatherSumBranchBaseStep, and it runs before the subject map is loaded.
        String branch = stepContext.getDataLocation().getNodeId();

        //删掉不等于sourceBranch的数据
        glPostGroupSumDao.deleteBeforeSegmentGlGatherSumBranchSumCodeStep(glSystem.getNextRunDate(), branch);
        // The full subject map is stored once per segment so writeChunk can resolve gather codes
        // for every chunk without loading it again.
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        stepContext.setParam(SUBJCET_KEY, acSubjectMap);
        stepContext.setParam(GL_SYSTEM, glSystem);
    }

    public void writeChunk(StepContext stepContext, List<GlFmBranch> glSubjectList) {
        // The chunk's items are never read; a non-empty chunk just triggers one pass over the
        // branch's summary rows.
        if (BusiUtil.isNotNull(glSubjectList)) {
            logger.info("glGatherSumBranchSumCodeStep writeChunk begin..the glSubjectList size in this task is {}",glSubjectList.size());

            Map<String, GlSubject> acSubjectMap = (Map<String, GlSubject>)stepContext.getParam(SUBJCET_KEY);

            GlSystem glSystem = (GlSystem)stepContext.getParam(GL_SYSTEM);

            String branch = stepContext.getDataLocation().getNodeId();

            //返回机构内所有归集包数据，转换为当前机构包数据
            List<GlPostGroupSum> glPostGroupSumList= new ArrayList<>();
            // The select is keyed by next run date and branch only; the chunk's subject codes play
            // no part in which rows come back.
            List<GlPostGroupSum> glPostGroupSums = glPostGroupSumDao.selectByGlCodeAndBranchNotEqualsSourceBranch(glSystem.getNextRunDate(), branch);
            //查询出根据总账机构领取包，并且不等于归集包机构的数据，转换为下一级对应科目所属上级账户归集包
            if (BusiUtil.isNotNull(glPostGroupSums)) {
                String tranTimestamp = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
                // Caches gather codes per subject code within this chunk so getSumGlCodeGatherList
                // runs once per distinct code; a null or empty result counts as not cached and is
                // computed again for the next row with that code.
                Map<String, List<String>> controlSubjectMap = new HashMap();
                for (GlPostGroupSum glPostGroupSum : glPostGroupSums) {
                    String glCode = glPostGroupSum.getGlCode();
                    List<String> controlSubjectList = controlSubjectMap.get(glCode);
                    if (BusiUtil.isNull(controlSubjectList)) {
                        controlSubjectList = fmRptCommon.getSumGlCodeGatherList(glCode, acSubjectMap,new ArrayList<>());
                        controlSubjectMap.put(glCode, controlSubjectList);
                    }
                    if (BusiUtil.isNotNull(controlSubjectList)) {
                        // One new row per gather code: a row with code X whose gather list is [Y,
                        // Z] adds two rows with glCode Y and Z, each with sourceSubjectCode X and
                        // X's amounts and counts.
                        for (String controlSubjectCode : controlSubjectList){
                            GlPostGroupSum glPostGroupSumNew = new GlPostGroupSum();
                            // Branch and sourceBranch are copied unchanged, so the new rows stay
                            // under the same branch as the row they came from; only glCode
                            // changes, and the old code moves to sourceSubjectCode.
                            glPostGroupSumNew.setBranch(glPostGroupSum.getBranch());
                            glPostGroupSumNew.setCcy(glPostGroupSum.getCcy());
                            glPostGroupSumNew.setGlCode(controlSubjectCode);
                            glPostGroupSumNew.setClientNo(glPostGroupSum.getClientNo());
                            glPostGroupSumNew.setProfitCenter(glPostGroupSum.getProfitCenter());
                            glPostGroupSumNew.setSeqNo(glPostGroupSum.getSeqNo());
                            glPostGroupSumNew.setSystemId(glPostGroupSum.getSystemId());
                            glPostGroupSumNew.setGroupClient(glPostGroupSum.getGroupClient());
                            glPostGroupSumNew.setPeriodNo(glPostGroupSum.getPeriodNo());
                            glPostGroupSumNew.setSourceBranch(glPostGroupSum.getSourceBranch());
                            glPostGroupSumNew.setSourceSubjectCode(glPostGroupSum.getGlCode());
                            glPostGroupSumNew.setStatus("O");
                            glPostGroupSumNew.setUnReal(glPostGroupSum.getUnReal());
                            glPostGroupSumNew.setTranDate(glPostGroupSum.getTranDate());
                            glPostGroupSumNew.setAmount(glPostGroupSum.getAmount());
                            glPostGroupSumNew.setCrTranAmt(glPostGroupSum.getCrTranAmt());
                            glPostGroupSumNew.setCrTranCount(glPostGroupSum.getCrTranCount());
                            glPostGroupSumNew.setDrTranAmt(glPostGroupSum.getDrTranAmt());
                            glPostGroupSumNew.setDrTranCount(glPostGroupSum.getDrTranCount());
                            glPostGroupSumNew.setCompany(glPostGroupSum.getCompany());
                            // Every row built in this chunk shares the one timestamp taken before
                            // the loop.
                            glPostGroupSumNew.setTranTimestamp(tranTimestamp);
                            glPostGroupSumList.add(glPostGroupSumNew);
                        }
                    }
                }
            } else {
                logger.error("there is nothing in GL_POST_GROUP_SUM where branch is {} and tranDate is {} and branch != sourceBranch", branch, BusiUtil.convertDate2Str(glSystem.getRunDate()));
            }
            if(BusiUtil.isNotNull(glPostGroupSumList)){
                // Index ids are fetched as one block sized to the list and paired by position,
                // then all rows go in as a single batch insert.
                List<Long> seqs = GlSequences.getGlPostGroupSumIndexIdList(glPostGroupSumList.size());
                for(int i=0;i<glPostGroupSumList.size();i++){
                    glPostGroupSumList.get(i).setIndexId(seqs.get(i));
                }
                glPostGroupSumDao.insertAddBatch(glPostGroupSumList);
            }
        }else {
            logger.info("glGatherSumBranchSumCodeStep writeChunk begin but the glSubjectList size in this task is {0}");
        }
    }
}
