/*
 * Converts GlPost records chunk by chunk through StateTranService.convertGlBusiUnit. beforeSegment
 * loads the business units that dealGlBusinessUnit1 returns for "CBU" and "01" and stores them in
 * the step context under "glBusi". It then deletes earlier converted rows for the segment range
 * with a named MulGlPostDao statement. writeChunk passes each non-empty chunk, together with the
 * context, to the service.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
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
 * 综合账务系统说明：综合账务系统转分币种业务子系统step（年末/切换）
 *
 * Program Name: ConvertGlTodFCcyStep
 *
 * <br>
 * Description: ConvertGlTodFCcyStep
 *
 */
@Service("convertGlTodFCcyStep")
public class ConvertGlTodFCcyStep extends BaseSegmentStep<GlPost, GlPost> {

	private static final Logger logger = LoggerFactory
			.getLogger(ConvertGlTodFCcyStep.class);

	@Resource
    private StateTranService stateTranService;

	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;

	@Resource
	private MulGlPostDao mulGlPostDao;

	@Override
	public void beforeSegment(StepContext stepContext) {
		//年末
		List<GlBusinessUnit> glBusinessUnits = acMappingParamInitComponent.dealGlBusinessUnit1("CBU", "01");
		// With no business units the method returns before setting glBusi or running the delete,
		// so earlier rows in the segment range stay in place and any later writeChunk sees a
		// context without that parameter.
		if(BusiUtil.isNull(glBusinessUnits)){
			logger.info("-------ConvertGlTodFCcyStep------,不存在折算账套相关参数");
			return;
		}
		Map<String,Object> map = new HashMap();
		Comparable segmentStart=(Comparable) stepContext.getSegment().getSegmentStart();
		Comparable segmentEnd=(Comparable) stepContext.getSegment().getSegmentEnd();
		map.put("cometStart",segmentStart);
		map.put("cometEnd",segmentEnd);
		//初始化
		stepContext.setParam("glBusi",glBusinessUnits);
		// Only the segment bounds are passed, not the business units.
		mulGlPostDao.delete("deleteConvertGlTodFCcyStep", map);
	}


	@Override
	public void writeChunk(final StepContext stepContext, List<GlPost> items) {
		logger.info(String.valueOf(items.size()));
		// Empty chunks return before the service call; the size is logged first.
		if(BusiUtil.isNull(items)){
			return;
		}
		stateTranService.convertGlBusiUnit(items,stepContext);
	}


}
