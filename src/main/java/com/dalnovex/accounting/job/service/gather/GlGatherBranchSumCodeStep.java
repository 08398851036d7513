/*
 * Segmented batch step that expands each branch's open, real GL_POST_GROUP rows for the next run
 * date into GL_POST_GROUP_SUM rows, one per summary subject code that the row's gl code rolls up
 * into. Work is split by branch: each node gets at most one segment whose start and end are its
 * own node id, and that segment is passed through unchanged as the only sub-segment. beforeSegment
 * clears the node's sum rows for the next run date and stores the subject map and GlSystem in the
 * step context. writeChunk reads both back, so it depends on beforeSegment having run first for
 * the same context.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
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
 * @Description: 机构汇总码表汇总 step
 */
@Service("glGatherBranchSumCodeStep")
public class GlGatherBranchSumCodeStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static Logger logger = LoggerFactory.getLogger(GlGatherBranchSumCodeStep.class);

    /**
     * Context keys under which beforeSegment stores the subject map and the GlSystem for
     * writeChunk to read back.
     */
    private static final String SUBJCET_KEY = "SUBJCET_KEY";
    private static final String GL_SYSTEM = "GL_SYSTEM";

    @Resource
    private GlPostGroupSumDao glPostGroupSumDao;

    @Resource
    private FmRptCommon fmRptCommon;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlStor glStor;

    @Resource
    private GlPostGroupDao glPostGroupDao;

    /**
     * @Description: 指定汇总是否需要分布到多机
     * @param partitionContext
     * @param centerId
     * @return
     */
    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
      // Sharing across nodes is decided only by whether any group qualifying for summing exists;
      // the partition context and center id are not consulted.
      return  glPostGroupDao.checkGroupExistsForSumAll();
    }

    /**
     * @Description: 为特定节点返回分段数据
     * @param partitionContext partition context
     * @param dataLocation     current running node
     * @return set of segment list
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // The node id is used directly as the branch code. Example: node 0101 with qualifying
        // groups yields the single segment from 0101 to 0101 with value 1; a node with none yields
        // an empty list and does no work.
        String branch = dataLocation.getNodeId();
        if(glPostGroupDao.checkGroupExistsForSum(branch)){
            Segment segment = new Segment(branch,branch,1);
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * @Description: 构建子分区列表
     * @param stepContext segment context
     * @return part of big segment
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        logger.info("glGatherBranchSumCodeStep getSubSegmentList..segment is {}",JSONS.toJSONString(segment));
        // A missing segment yields no sub-segments; otherwise the segment is not split any
        // further.
        if(Objects.isNull(segment)){
            return new ArrayList<Segment>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        // Segment bounds are branch codes and are used here only in the log message below.
        Comparable segmentStart = segment.getSegmentStart();
        Comparable segmentEnd = segment.getSegmentEnd();
        //处理系统表日期处理
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        //清空当前批结果表
        logger.info("glGatherBranchSumCodeStep beforeSegment..clean GL_POST_GROUP_SUM..startGlCode is {},endGlCode is {}", segmentStart, segmentEnd);
        String branch = stepContext.getDataLocation().getNodeId();
        // Deleting the branch's rows for the next run date before inserting makes a rerun of the
        // segment replace its earlier output instead of adding to it.
        glPostGroupSumDao.deleteBeforeSegmentGlGatherBranchSumCodeStep(glSystem.getNextRunDate(),branch);
        //把所有科目都放进去
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        // The full subject map from glStor is shared with every chunk of the segment rather than
        // reloaded per chunk.
        stepContext.setParam(SUBJCET_KEY, acSubjectMap);
        stepContext.setParam(GL_SYSTEM, glSystem);
    }


    /**
     * @Description: 写数据接口
     * @param stepContext
     * @param glSubjectList
     *
     */
    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glSubjectList) {
        /**
         * 处理步骤：
         * 1.取出当前机构下的当前流水日期下的所有流水
         * 2.每条流水取母子路径，映射到GlPostGroupSum中，插表
         */
        if(BusiUtil.isNotNull(glSubjectList)){
            logger.info("glGatherBranchSumCodeStep writeChunk begin..the glSubjectList size in this task is {}",   glSubjectList.size());
            // The chunk list only acts as a gate; the rows actually summed are queried from
            // GL_POST_GROUP by branch and next run date, not taken from glSubjectList.
            Map<String, GlSubject> acSubjectMap = (Map) stepContext.getParam(SUBJCET_KEY);
            String branch = stepContext.getDataLocation().getNodeId();
            GlSystem glSystem = (GlSystem)stepContext.getParam(GL_SYSTEM);
            List<GlPostGroupSum> glPostGroupSumList = new ArrayList<>();
            //查询gl_post_group
            Map<String,Object> queryParam = new HashMap<>();
            queryParam.put("tranDate",glSystem.getNextRunDate());
            queryParam.put("branch",branch);
            // Only rows with unReal N and status O are selected.
            queryParam.put("unReal","N");
            queryParam.put("status","O");
            List<GlPostGroup> glPostGroups = glPostGroupDao.selectList("selectByGlCodeAndBranch", queryParam);
            if(BusiUtil.isNotNull(glPostGroups)){
                // One timestamp is taken per chunk, so every sum row written in this call shares
                // it.
                String tranTimestamp = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
                Map<String,List<String>> controlSubjectMap = new HashMap<>();
                for(GlPostGroup glPostGroup : glPostGroups){
                    String glCode = glPostGroup.getGlCode();
                    // Subject lists are cached by gl code, so a code appearing in several group
                    // rows is expanded by fmRptCommon only once per chunk.
                    List<String> controlSubjectList = controlSubjectMap.get(glCode);
                    if(BusiUtil.isNull(controlSubjectList)){
                        controlSubjectList = fmRptCommon.getSumGlCodeGatherList(glCode,
                                acSubjectMap,
                                new ArrayList<>());
                        controlSubjectMap.put(glCode,controlSubjectList);
                    }
                    if(BusiUtil.isNotNull(controlSubjectList)){
                        //现在有了科目码表list，开始映射
                        for(String controlSubject:controlSubjectList){
                            // Each group row fans out into one sum row per summary code, copying
                            // its amounts and counts and keeping the original branch and gl code
                            // as source fields. Example: a row with gl code A whose summary list
                            // is [S1, S2, S3] produces three rows with gl codes S1, S2 and S3 and
                            // source subject code A.
                            GlPostGroupSum glPostGroupSum = new GlPostGroupSum();
                            glPostGroupSum.setBranch(glPostGroup.getBranch());
                            glPostGroupSum.setCcy(glPostGroup.getCcy());
                            glPostGroupSum.setGlCode(controlSubject);
                            glPostGroupSum.setClientNo(glPostGroup.getClientNo());
                            glPostGroupSum.setProfitCenter(glPostGroup.getProfitCenter());
                            glPostGroupSum.setSeqNo(glPostGroup.getSeqNo());
                            glPostGroupSum.setSystemId(glPostGroup.getSystemId());
                            glPostGroupSum.setGroupClient(glPostGroup.getGroupClient());
                            glPostGroupSum.setPeriodNo(glPostGroup.getPeriodNo());
                            glPostGroupSum.setSourceBranch(glPostGroup.getBranch());
                            glPostGroupSum.setSourceSubjectCode(glPostGroup.getGlCode());
                            glPostGroupSum.setStatus("O");
                            glPostGroupSum.setUnReal(glPostGroup.getUnReal());
                            glPostGroupSum.setTranDate(glPostGroup.getTranDate());
                            glPostGroupSum.setAmount(glPostGroup.getAmount());
                            glPostGroupSum.setCrTranAmt(glPostGroup.getCrTranAmt());
                            glPostGroupSum.setCrTranCount(glPostGroup.getCrTranCount());
                            glPostGroupSum.setDrTranAmt(glPostGroup.getDrTranAmt());
                            glPostGroupSum.setDrTranCount(glPostGroup.getDrTranCount());
                            glPostGroupSum.setCompany(glPostGroup.getCompany());
                            glPostGroupSum.setTranTimestamp(tranTimestamp);
                            glPostGroupSumList.add(glPostGroupSum);
                        }
                    }
                }
            }else{
                logger.info("There is nothing in GL_POST_GROUP WHERE BRANCH  {}  AND TRAN_DATE = {} AND UNREAL = N" , branch , BusiUtil.convertDate2Str(glSystem.getRunDate()));
            }
            //发号器发号
            if(BusiUtil.isNotNull(glPostGroupSumList)){
                // Ids are fetched in one block sized to the list and assigned by position, so row
                // i gets the i-th id; all rows are then inserted in a single batch call.
                List<Long> seqs = GlSequences.getGlPostGroupSumIndexIdList(glPostGroupSumList.size());
                for(int i=0;i<glPostGroupSumList.size();i++){
                    glPostGroupSumList.get(i).setIndexId(seqs.get(i));
                }
                glPostGroupSumDao.insertAddBatch(glPostGroupSumList);
            }
        }else {
            logger.info("glGatherBranchSumCodeStep writeChunk begin..the glSubjectList size in this task is {}",   glSubjectList.size());
        }
    }


}
