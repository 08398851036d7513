/*
 * Copies a branch's GL_POST_GROUP rows for the next run date (unReal 'N', status 'O') into
 * GL_POST_GROUP_SUM, once for each superior branch mapped to that branch, and files each copy
 * under that superior branch. The batch framework gets one segment per branch that has group rows,
 * and the segment spans only that branch id. beforeSegment loads the system record, the branch map
 * and the superior-branch map, stores them as step params and then runs a delete for each superior
 * branch; writeChunk reads those params back and writes the copies. Each delete and each
 * per-branch insert runs in its own REQUIRES_NEW transaction, so a failure leaves earlier ones
 * committed.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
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
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * @Description 会计数据上传
 */
@Service("glGatherSumBranchBaseStep")
public class GlGatherSumBranchBaseStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static Logger logger = LoggerFactory.getLogger(GlGatherSumBranchBaseStep.class);

    /**
     * Step-param keys under which beforeSegment hands the branch map, superior-branch map and
     * system record to writeChunk; both methods must use the same keys.
     */
    private static final String BRANCH_MAP = "BRANCH_MAP";

    private static final String SUM_BRANCH_MAP = "SUM_BRANCH_MAP";

    private static final String GL_SYSTEM = "GL_SYSTEM";

    @Resource
    private GlPostGroupSumDao glPostGroupSumDao;

    @Resource
    private FmRptCommon fmRptCommon;

    @Resource
    private GlPostGroupDao glPostGroupDao;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    /**
     * Drives the programmatic transactions below: each delete and each insert batch is begun,
     * committed or rolled back by hand with REQUIRES_NEW.
     */
    @Resource
    private PlatformTransactionManager transactionManager;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        // The result comes only from checkGroupExistsForSumAll; neither the partition context nor
        // centerId is consulted.
        return glPostGroupDao.checkGroupExistsForSumAll();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // The node id serves as the branch code; a branch with no qualifying group rows yields no
        // segment and so no work for that node.
        String branch  = dataLocation.getNodeId();
        //检查当前机构是否有数据
        if(glPostGroupDao.checkGroupExistsForSum(branch)){
            // 不做分段处理
            Segment segment = new Segment(branch,branch,1);
            // The segment built above runs from this branch to itself with count 1, so a branch is
            // never split; node B01 gives the single segment (B01, B01, 1).
            List<Segment> segments = new ArrayList<>();
            segments.add(segment);
            return segments;
        }
        return new ArrayList<>();
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        logger.info("glGatherSumBranchBaseStep getSubSegmentList..segment is {}",JSONS.toJSONString(segment));
        // A null segment yields no sub-segments; otherwise the segment is passed through unchanged
        // as the only sub-segment, matching the one-segment-per-branch split.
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
        // The start and end are only logged; the work below is keyed by the node's branch, not by
        // these bounds.
        Comparable startGlCode = segment.getSegmentStart();
        Comparable endGlCode = segment.getSegmentEnd();
        // An empty GlSystem is the query argument; its next run date is the date for both the
        // deletes here and the select in writeChunk, which reuses this same object.
        GlSystem glSystem = glSystemDao.selectGlSystem( new GlSystem());
        logger.info("glGatherSumBranchBaseStep beforeSegment..clean GL_POST_GROUP_SUM..startGlCode is {},endGlCode is {}",startGlCode,endGlCode);
        //获取所有机构信息
        Map<String, GlFmBranch> glFmBranchMap = acMappingParamInitComponent.dealGlBranch();
        //按上级机构处理map
        Map<String, List<String>> sumBranchListMap = fmRptCommon.getSumBranchGatherMap(glFmBranchMap);
        // Stored so writeChunk reuses the same maps and system record for every chunk of this
        // segment instead of loading them again.
        stepContext.setParam(BRANCH_MAP, glFmBranchMap);
        stepContext.setParam(SUM_BRANCH_MAP, sumBranchListMap);
        stepContext.setParam(GL_SYSTEM, glSystem);
        String branch = stepContext.getDataLocation().getNodeId();
        // The superior branches this node's branch gathers into, taken from the map built by
        // getSumBranchGatherMap.
        List<String> sumBranchList = sumBranchListMap.get(branch);
        for (String sumBranch : sumBranchList){
            // Each delete commits in its own new transaction before the next sum branch is
            // cleared; on failure only the current delete rolls back and the exception propagates,
            // with earlier deletes already committed.
            TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                glPostGroupSumDao.deleteBeforeSegmentSourceBranchSumCodeStep(glSystem.getNextRunDate(), branch,sumBranch);
                transactionManager.commit(transactionStatus);
            }catch (Exception e){
                transactionManager.rollback(transactionStatus);
                throw e;
            }
        }
    }
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glSubjectList) {
        logger.info("glGatherSumBranchBaseStep writeChunk begin..the glSubjectList size in this task is {}",glSubjectList.size());

        // The chunk items are never read; the list only decides whether any work happens.
        if (BusiUtil.isNull(glSubjectList)) {
            logger.error("glGatherSumBranchBaseStep writeChunk begin..but the glSubjectList is empty");
            return;
        }

        // Unchecked casts of the params stored by beforeSegment, so beforeSegment must have run
        // for the same step context.
        Map<String,GlFmBranch> glFmBranchMap = (Map<String,GlFmBranch>)stepContext.getParam(BRANCH_MAP);

        Map<String,List<String>> sumBranchListMap = (Map<String,List<String>>)stepContext.getParam(SUM_BRANCH_MAP);

        GlSystem glSystem = (GlSystem)stepContext.getParam(GL_SYSTEM);

        String branch = stepContext.getDataLocation().getNodeId();

        List<String> sumBranchList = sumBranchListMap.get(branch);

        if (BusiUtil.isNotNull(sumBranchList)) {
            // Taken once per chunk and stamped on every row written for every sum branch, so all
            // rows from one chunk share it.
            String tranTimestamp = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
            for(String sumBranch : sumBranchList){
                //返回机构内所有归集包数据，转换为当前机构包数据
                List<GlPostGroupSum> glPostGroupSumList= new ArrayList<>();
                // None of these filters depends on sumBranch, so each superior branch gets its own
                // copy of the same rows; for example, 3 group rows and 2 sum branches give 6
                // inserted rows in 2 transactions.
                Map<String, Object> queryParam = new HashMap<String, Object>();
                queryParam.put("tranDate", glSystem.getNextRunDate());
                queryParam.put("branch", branch);
                queryParam.put("unReal", "N");
                queryParam.put("status", "O");
                List<GlPostGroup> glPostGroups = glPostGroupDao.selectList("selectByGlCodeAndBranch", queryParam);
                if (BusiUtil.isNotNull(glPostGroups)) {
                    for (GlPostGroup glPostGroup : glPostGroups) {
                        // An unknown sum branch fails with COMMON0007 only when the branch has
                        // group rows; with none, this loop body never runs and the lookup is
                        // skipped.
                        GlFmBranch glFmBranch = glFmBranchMap.get(sumBranch);
                        if(BusiUtil.isNull(glFmBranch)){
                            throw Exceptions.createException("COMMON0007",sumBranch);
                        }
                        GlPostGroupSum glPostGroupSum = new GlPostGroupSum();
                        // The copy takes the superior branch's code and internal client, while
                        // sourceBranch and sourceSubjectCode keep the original branch and subject
                        // code so each summary row traces back to its origin.
                        glPostGroupSum.setBranch(glFmBranch.getBranch());
                        glPostGroupSum.setCcy(glPostGroup.getCcy());
                        glPostGroupSum.setGlCode(glPostGroup.getGlCode());
                        glPostGroupSum.setClientNo(glFmBranch.getInternalClient());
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

                if (BusiUtil.isNotNull(glPostGroupSumList)) {
                    TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                    TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
                    try {
                        // Index ids are fetched as one block sized to the list and assigned by
                        // position, so the i-th row gets the i-th id.
                        List<Long> seqs = GlSequences.getGlPostGroupSumIndexIdList(glPostGroupSumList.size());
                        for (int i = 0; i < glPostGroupSumList.size(); i++) {
                            glPostGroupSumList.get(i).setIndexId(seqs.get(i));
                        }
                        glPostGroupSumDao.insertAddBatch(glPostGroupSumList);
                        // Each sum branch's batch commits separately; a failure for a later sum
                        // branch does not undo batches already committed for earlier ones.
                        transactionManager.commit(transactionStatus);
                    }catch (Exception e){
                        transactionManager.rollback(transactionStatus);
                        throw e;
                    }

                }
            }
        }
    }
}
