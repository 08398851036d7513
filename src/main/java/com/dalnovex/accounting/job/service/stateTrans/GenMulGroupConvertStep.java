/*
 * Generates multi-currency posting-group conversion data through GenMulService.genMulGroupConvert.
 * beforeSegment puts the GlSystem and the subject map from GlStor into the step context under
 * "glSystem" and "acSubjectMap". It also deletes rows for the segment range with the named
 * deleteMulGlPostGroup statement. writeChunk passes each chunk of MulGlPostGroupHist items, with
 * that context, to the service.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupHist;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.GenMulService;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 综合账务系统说明：综合账务系统转分币种业务子系统step（年末/切换）
 *
 * Program Name: GenMulGroupConvertStep
 *
 * <br>
 * Description: GenMulGroupConvertStep
 *
 */
@Service("genMulGroupConvertStep")
public class GenMulGroupConvertStep extends BaseSegmentStep<MulGlPostGroupHist, MulGlPostGroupHist> {

	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;

	@Resource private GlStor glStor;

	@Resource private MulGlPostGroupDao mulGlPostGroupDao;

	@Resource private GenMulService genMulService;

	@Override
	public void beforeSegment(StepContext stepContext) {
		//年末
		GlSystem glSystem =glStor.getGlSystem();
		Map<String, GlSubject> acSubjectMap  = glStor.getAcSubjectMap();
		Map<String,Object> map = new HashMap();
		Comparable segmentStart=(Comparable) stepContext.getSegment().getSegmentStart();
		Comparable segmentEnd=(Comparable) stepContext.getSegment().getSegmentEnd();
		map.put("cometStart",segmentStart);
		map.put("cometEnd",segmentEnd);
		//初始化
		stepContext.setParam("glSystem",glSystem);
		stepContext.setParam("acSubjectMap",acSubjectMap);
		// The delete receives only cometStart and cometEnd, not the system or subject values.
		mulGlPostGroupDao.delete("deleteMulGlPostGroup", map);
	}

	@Override
	public void writeChunk(StepContext stepContext,List<MulGlPostGroupHist> items) {
		// No empty-chunk check is made here, unlike the two conversion steps; the service receives
		// the chunk as given.
		genMulService.genMulGroupConvert(stepContext,items);
	}


}
