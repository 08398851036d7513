/*
 * Regroups multi-group postings per segment. beforeSegment loads business unit parameters and the
 * GlSystem record into the step context and deletes group rows through deleteCoaMulPostGroupStep
 * using the segment bounds. writeChunk then hands each chunk of MulGlPost rows, together with that
 * context, to CoaGroupService.coaMulPostGroup.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.CoaGroupService;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("coaMulPostGroupStep")
public class CoaMulPostGroupStep extends BaseSegmentStep<MulGlPost, MulGlPost> {

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;

    @Resource
    private CoaGroupService coaGroupService;

    @Resource
    private GlStor glStor;

    @Resource
    private MulGlPostDao mulGlPostDao;

    /**
     * The context params are stored before the delete. The delete receives the segment bounds as
     * cometStart and cometEnd, and it runs before any writeChunk of the segment.
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        //获取业务单元参数
        List<GlBusinessUnit> glBusinessUnitList = acMappingParamInitComponent.dealGlBusinessUnit1("CBU", "01");
        Map<String, List<String>> stringListMap = acMappingParamInitComponent.dealGlBusinessUnitInfo();
        Map<String, Object> map = new HashMap<>();
        Comparable cometStart = stepContext.getSegment().getSegmentStart();
        Comparable cometEnd = stepContext.getSegment().getSegmentEnd();
        map.put("cometStart", cometStart);
        map.put("cometEnd", cometEnd);
        // The list and the info map are stored under fixed keys in the step context that
        // writeChunk passes to coaMulPostGroup.
        stepContext.setParam("glBusinessUnitList", glBusinessUnitList);
        stepContext.setParam("glBusinessUnitListInfo", stringListMap);
        GlSystem glSystem = glStor.getGlSystem();
        stepContext.setParam("glSystem", glSystem);
        mulGlPostGroupDao.delete("deleteCoaMulPostGroupStep", map);

    }

    public void writeChunk(StepContext stepContext, List<MulGlPost> item) {
        coaGroupService.coaMulPostGroup(item, stepContext);
    }

}
