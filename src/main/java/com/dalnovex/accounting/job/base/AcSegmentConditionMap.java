/*
 * Fills a segment condition map with a shard value and the accounting system dates. The shard
 * value comes from the sharedNode parameter or, for a step context with a data location, from that
 * location's node. It is stored under the name given by sharedKey only when both are set. The
 * dates come from a GlSystem held in the context parameters or, when that is absent, from the DAO.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 描述 ：会计分段处理事件 仅处理一些固调日期字段等
 */
@Component
public class AcSegmentConditionMap {
    private static final Logger log = LoggerFactory.getLogger(AcSegmentConditionMap.class);
    @Resource
    private GlSystemDao glSystemDao;

    public void setSegmentConditionMap(PartitionContext partitionContext, Map<String, Object> map) {
        String sharedKey = (String) partitionContext.getParam("sharedKey");
        String sharedNode = (String) partitionContext.getParam("sharedNode");
        // For a step with no sharedNode parameter running on node n1 and sharedKey "x", the map
        // gets x mapped to n1.
        if(BusiUtil.isNull(sharedNode) && partitionContext instanceof StepContext  &&
                BusiUtil.isNotNull(((StepContext) partitionContext).getDataLocation())){
            sharedNode = ((StepContext) partitionContext).getDataLocation().getNodeId();
        }
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isNotNull(sharedNode)) {
            map.put(sharedKey, sharedNode);
        }

        /************** 设置固调日期-start*************/
        GlSystem glSystem = (GlSystem)partitionContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if(null != glSystem){
            // The run date must be non-null, because yesterday is read back from the map and
            // derived as the run date minus one day.
            map.put(DataDict.lastRunDate.toString(), glSystem.getLastRunDate());
            map.put(DataDict.runDate.toString(), glSystem.getRunDate());
            Date yesterday = DateUtils.addDays((Date) map.get(DataDict.runDate.toString()), -1);
            map.put(DataDict.yesterday.toString(), yesterday);
            map.put(DataDict.nextRunDate.toString(), glSystem.getNextRunDate());
            // sendSystem is added only when the systemId parameter is set.
            String  systemId = (String) partitionContext.getParam("systemId");
            if(BusiUtil.isNotNull(systemId)){
                map.put("sendSystem", systemId);
            }
        }else {
            // Without a GlSystem in the context, the dates are loaded through glSystemDao.getDate
            // on every call; the same keys are set as in the branch above.
            GlSystem glSystemNew =glSystemDao.getDate();
            map.put(DataDict.lastRunDate.toString(), glSystemNew.getLastRunDate());
            map.put(DataDict.runDate.toString(), glSystemNew.getRunDate());
            Date yesterday = DateUtils.addDays((Date) map.get(DataDict.runDate.toString()), -1);
            map.put(DataDict.yesterday.toString(), yesterday);
            map.put(DataDict.nextRunDate.toString(), glSystemNew.getNextRunDate());
            String  systemId = (String) partitionContext.getParam("systemId");
            if(BusiUtil.isNotNull(systemId)){
                map.put("sendSystem", systemId);
            }
        }
        /************** 设置固调日期-end*************/
    }
}
