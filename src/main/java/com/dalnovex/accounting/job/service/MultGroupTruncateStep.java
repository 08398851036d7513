/*
 * Deletes gl_mult_group rows chunk by chunk by their index ids, scoped to a shared node when one
 * is given. needShareNodeList reports whether the table holds any records, and writeChunk removes
 * the rows of each chunk it receives.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlMultGroup;
import com.dalnovex.accounting.engine.dao.impl.GlMultGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 待处理入账表gl_mult_group数据清空Step
 */
@Service("multGroupTruncateStep")
public class MultGroupTruncateStep extends
        BaseSegmentStep<GlMultGroup, GlMultGroup> {

    private static final Logger log = LoggerFactory
            .getLogger(MultGroupTruncateStep.class);

    @Resource
    private GlMultGroupDao glMultGroupDao;

    /**
     * 删除之前校验表中是否有数据.
     *
     * @param partitionContext
     * @param centerId
     */
    @Override
    public boolean needShareNodeList(PartitionContext partitionContext,
            String centerId) {
        // Returns the DAO's existence check unchanged, so the answer follows whether gl_mult_group
        // has any records at call time.
        return glMultGroupDao.checkExistsRecords();
    }

    public void writeChunk(StepContext stepContext,
            List<GlMultGroup> glMultGroups) {

        // A null or empty chunk deletes nothing.
        if (BusiUtil.isNotNull(glMultGroups)) {
           //指定节点号
           //这里sharedNode有可能为空
            Object sharedNode = stepContext.getParam("sharedNode");
            // branch stays null when no sharedNode parameter is set, and that null is passed to
            // the delete as is. A non-null value is cast to String.
            String branch = null;
            if (BusiUtil.isNotNull(sharedNode)) {
                branch = (String) sharedNode;
            }
            
            // Only the index ids of the chunk's rows are collected, and the delete targets exactly
            // these ids.
            List<Long> indexIds = glMultGroups.stream()
                    .map(GlMultGroup::getIndexId).collect(Collectors.toList());
            glMultGroupDao.deleteByIndexIds(indexIds,branch);
        }
    }
}
