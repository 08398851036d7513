/*
 * Provides the base for table-segmented batch steps. It adds a shared-node condition and the
 * system run dates to each segment's condition map, and it can build the node list from branch
 * parameters. beforePartition and beforeSegment both call stepInit.init. When a "sharedKey"
 * parameter is present, getSegmentList saves the current node id as "sharedNode" in the context.
 * getSegmentCondMap and getSharedParamMap read that value back later, and fall back to the step's
 * data location node when it is absent.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTableSegmentStep;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTableSegmentStep<T, O> extends AbstractTableSegmentStep<T, O> {
    private static final Logger log = LoggerFactory.getLogger(BaseTableSegmentStep.class);

    @Resource
    private StepInit stepInit;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Override
    public void beforePartition(PartitionContext partitionContext) {
        super.beforePartition(partitionContext);
        // The base partition setup runs first, and the step-specific initialisation runs after it
        // on the same context.
        stepInit.init(partitionContext);
    }

    /**
     * This is not an override. It is the per-segment counterpart of beforePartition and applies
     * the same initialisation to a StepContext.
     */
    public void beforeSegment(StepContext stepContext) {
        stepInit.init(stepContext);
    }

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        String sharedKey = (String) partitionContext.getParam("sharedKey");
        String sharedNode = (String) partitionContext.getParam("sharedNode");
        // The data location node id is used only when no sharedNode was saved, the context is a
        // StepContext, and it has a data location.
        if (BusiUtil.isNull(sharedNode) && partitionContext instanceof StepContext && BusiUtil.isNotNull(((StepContext)partitionContext).getDataLocation())){
            sharedNode=((StepContext)partitionContext).getDataLocation().getNodeId();
        }
        // The entry is added only when both the key name and the node are present. For example,
        // sharedKey "branch" and node "0101" put branch=0101 into the map.
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isNotNull(sharedNode)) {
            map.put(sharedKey,sharedNode);
        }
        // The shared entry goes into the map before the base class adds its own conditions.
        super.getSegmentCondMap(partitionContext, map);
        // The system record is taken from the context when it is there. Otherwise it is read
        // through glSystemDao on every call.
        GlSystem glSystem = (GlSystem) partitionContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if (null != glSystem) {
            map.put(DataDict.lastRunDate.toString(),glSystem.getLastRunDate());
            map.put(DataDict.runDate.toString(), glSystem.getRunDate());
            // "yesterday" gets the same value as lastRunDate, not a date derived from runDate.
            map.put(DataDict.yesterday.toString(), glSystem.getLastRunDate());
            map.put(DataDict.nextRunDate.toString(), glSystem.getNextRunDate());
            String systemId = (String) partitionContext.getParam("systemId");
            if (BusiUtil.isNotNull(systemId)) {
                map.put("sendSystem", systemId);
            }
        } else {
            GlSystem glSystemNew= glSystemDao.getDate();
            map.put(DataDict.lastRunDate.toString(),glSystemNew.getLastRunDate());
            map.put(DataDict.runDate.toString(), glSystemNew.getRunDate());
            map.put(DataDict.yesterday.toString(), glSystemNew.getLastRunDate());
            map.put(DataDict.nextRunDate.toString(), glSystemNew.getNextRunDate());
            String systemId = (String) partitionContext.getParam("systemId");
            if (BusiUtil.isNotNull(systemId)) {
                map.put("sendSystem", systemId);
            }
        }
    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext,String centerId){
        // The hook below always returns true here. A subclass can override it to return an empty
        // node list.
        if (!needShareNodeList(partitionContext,centerId)){
            return new ArrayList<>();
        }
        String sharedKey = (String) partitionContext.getParam("sharedKey");
        // In branch mode the node ids are branch codes taken from the branch map returned by
        // acMappingParamInitComponent.
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey,"branch")){
            Map<String,GlFmBranch> branchMap=acMappingParamInitComponent.dealGlBranch();
            String sharedKeyInd = (String) partitionContext.getParam("sharedKeyInd");
            if (BusiUtil.isNull(sharedKeyInd)){
                // With no sharedKeyInd, every key of the branch map becomes a node.
                return branchMap.keySet().stream().collect(Collectors.toList());
            }else {
                // Only branches whose accountingBranchFlag equals sharedKeyInd are kept. For
                // example, an indicator "Y" keeps just the branches flagged "Y", mapped to their
                // branch code.
                return branchMap.values().stream().filter(e->BusiUtil.isEquals(e.getAccountingBranchFlag(),sharedKeyInd)).map(e->e.getBranch()).collect(Collectors.toList());
            }
        }
        // Any other sharedKey value, or none, uses the base class node list.
        return super.getNodeIdList(partitionContext, centerId);
    }

    public boolean needShareNodeList(PartitionContext partitionContext,String centerId){
        return true;
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String sharedKey = (String) partitionContext.getParam("sharedKey");
        if (BusiUtil.isNotNull(sharedKey)){
            // The node id is saved so that getSegmentCondMap can put it under the shared key.
            partitionContext.setParam("sharedNode",dataLocation.getNodeId());
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }


    /**
     * Builds the same single shared-key entry as getSegmentCondMap, but returns it on its own. The
     * map is empty when the key or the node is missing.
     */
    public Map<String,String> getSharedParamMap(StepContext stepContext){
        Map<String,String> retMap=new HashMap<>(1);
        String sharedKey = (String) stepContext.getParam("sharedKey");
        String sharedNode = (String) stepContext.getParam("sharedNode");
        if (BusiUtil.isNull(sharedNode) && BusiUtil.isNotNull(stepContext.getDataLocation())){
            sharedNode=stepContext.getDataLocation().getNodeId();
        }
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isNotNull(sharedNode)) {
            retMap.put(sharedKey,sharedNode);
        }
        return retMap;
    }

}
