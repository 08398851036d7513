/*
 * Converts BsGlPost records chunk by chunk through StateTranService.convertBsBusiUnit.
 * beforeSegment loads the business units that dealGlBusinessUnit1 returns for "CBU" and "01" and
 * stores them in the step context under "glBusiness". It then deletes earlier converted rows for
 * the segment range with a named MulGlPostDao statement. writeChunk hands each non-empty chunk,
 * together with that context, to the service.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.StateTranService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 综合账务系统说明：综合业务系统转分币种业务子系统step（年末/切换）
 *
 * Program Name: ConvertBsTodFCcyStep
 *
 * <br>
 * Description: ConvertBsTodFCcyStep
 *
 */
@Service("convertBsTodFCcyStep")
public class ConvertBsTodFCcyStep extends BaseSegmentStep<BsGlPost, BsGlPost> {

	private static final Logger logger = LoggerFactory
			.getLogger(ConvertBsTodFCcyStep.class);

	@Resource private GlStor glStor;
	@Resource private StateTranService stateTranService;
	@Resource private AcMappingParamInitComponent acMappingParamInitComponent;

	@Resource private MulGlPostDao mulGlPostDao;

	@Override
	public void beforeSegment(StepContext stepContext) {
		// The list is stored as returned, without an emptiness check, and the delete below runs
		// whatever it holds.
		List<GlBusinessUnit> glBusinessUnits = acMappingParamInitComponent.dealGlBusinessUnit1("CBU", "01");
		Map<String,Object> map = new HashMap();
		Comparable segmentStart=(Comparable) stepContext.getSegment().getSegmentStart();
		Comparable segmentEnd=(Comparable) stepContext.getSegment().getSegmentEnd();
		map.put("cometStart",segmentStart);
		map.put("cometEnd",segmentEnd);
		//初始化
		stepContext.setParam("glBusiness",glBusinessUnits);
		// The named statement receives only cometStart and cometEnd as parameters.
		mulGlPostDao.delete("deleteConvertBsGlTodFCcyStep", map);
	}

	@Override
	public void writeChunk(final StepContext stepContext, List<BsGlPost> items) {
   		logger.info(String.valueOf(items.size()));
		// An empty chunk skips the service call; its size is logged before this check.
		if(BusiUtil.isNull(items)){
			return;
		}
		// The context passed here carries the glBusiness list set in beforeSegment.
		stateTranService.convertBsBusiUnit(items,stepContext);
	}

}
