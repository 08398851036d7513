/*
 * Regroups postings into group rows per segment. needShareNodeList turns on node sharing only when
 * business unit info exists for the fixed "CBU", "01", "CNY" arguments. beforeSegment reloads that
 * list into the step context and deletes group rows through deleteCoaPostGroupStep using the
 * segment bounds. writeChunk then passes each GlPostGroup chunk, together with the context, to
 * CoaGroupService.coaPostGroup.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlBusinessUnitInfo;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.stateTrans.api.CoaGroupService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("coaPostGroupStep")
public class CoaPostGroupStep extends BaseSegmentStep<GlPostGroup, GlPostGroup> {
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;

    @Resource
    private CoaGroupService coaGroupService;

    /**
     * 存在业务单元信息时共享节点列表
     *
     * @param partitionContext
     * @param centerId
     * @return
     */
    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        List<GlBusinessUnitInfo> glBusinessUnits = acMappingParamInitComponent.dealToGlBusinessUnit("CBU", "01", "CNY");
        // The method returns true only for a non-empty business unit list; an empty or null result
        // leaves sharing off.
        if (BusiUtil.isNotNull(glBusinessUnits)) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        // The list is fetched again rather than carried over from needShareNodeList, and it is
        // stored under "glBusinessUnit" even when empty.
        List<GlBusinessUnitInfo> glBusinessUnits = acMappingParamInitComponent.dealToGlBusinessUnit("CBU", "01", "CNY");
        Map<String, Object> map = new HashMap<>();
        // The segment bounds become cometStart and cometEnd, the parameters of the cleanup delete
        // that follows.
        Comparable cometStart = stepContext.getSegment().getSegmentStart();
        Comparable cometEnd = stepContext.getSegment().getSegmentEnd();
        map.put("cometStart", cometStart);
        map.put("cometEnd", cometEnd);
        stepContext.setParam("glBusinessUnit", glBusinessUnits);
        //清理分组表
        mulGlPostGroupDao.delete("deleteCoaPostGroupStep", map);

    }

    public void writeChunk(StepContext stepContext, List<GlPostGroup> item) {
        // Each chunk goes to coaPostGroup with the step context that holds the business unit list.
        coaGroupService.coaPostGroup(item, stepContext);
    }
}
