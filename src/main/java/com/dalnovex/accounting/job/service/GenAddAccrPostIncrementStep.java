/*
 * Recomputes surtax additional accrual for the period after the last accrual date held on the tax
 * rate definition of type ADT. The batch parameter must equal that date written as yyyyMMdd. Work
 * is done only when the system run date is later than that date. The order is: compute tax
 * history, reverse the previously posted entries for that date, compute the additional tax
 * history, generate new posts and insert both histories. The reversal comes before the new posts
 * so that only the recomputed amounts remain booked.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.AddAccrPostCommon;
import com.dalnovex.accounting.convert.GlPostToGLPostHistConvert;
import com.dalnovex.accounting.dbmodel.GlAdtAccrHist;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlPostHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dbmodel.GlVatCalcHist;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 日终跑批 加计提步骤
 */
@Service("genAddAccrPostIncrementStep")
public class GenAddAccrPostIncrementStep extends AbstractTStep {
	private static final Logger log = LoggerFactory.getLogger(GenAddAccrPostIncrementStep.class);
	private static final String TAX_TYPE = "ADT";

	@Resource
	private IFmBaseStor fmBaseStor;
	@Resource
	private GlSystemDao glSystemDao;
	@Resource
	private AddAccrPostCommon addAccrPostCommon;
	@Resource
	private GlTaxRateDefineDao glTaxRateDefineDao;

	@Override
	public void exe(NormalStepContext batchContext) {
		GlTaxRateDefine glTaxRateDefine = new GlTaxRateDefine();
		glTaxRateDefine.setTaxType(TAX_TYPE);
		// Only the first returned definition is used for the date and frequency below.
		List<GlTaxRateDefine> glTaxRateDefines = glTaxRateDefineDao.selectList(glTaxRateDefine);
		// Logs the raw batch parameter at error level before any check runs.
		log.error(batchContext.getParam("online.batch.attrparam").toString());
        Object objectData=batchContext.getParam("online.batch.attrparam");
        GlSystem glSystem = glSystemDao.getDate();
		Date lastAccrDate = glTaxRateDefines.get(0).getSurtaxLastAccrDate();
		if (BusiUtil.isNull(lastAccrDate)) {
			// A definition without a last accrual date stops the step with SERVICE0003.
			throw Exceptions.createException("SERVICE0003");
		}
		// The parameter is cast to String, so it must be supplied as a string.
		String adjuestDate = (String)objectData;
		String surtaxLastAccrDate = String.valueOf(DateUtils.getDateTime(glTaxRateDefines.get(0).getSurtaxLastAccrDate(), "yyyyMMdd"));
		// A parameter that differs from the last accrual date formatted as yyyyMMdd stops the step
		// with SERVICE0023.
		if(BusiUtil.isNotEquals(adjuestDate, surtaxLastAccrDate)){
			throw Exceptions.createException("SERVICE0023");//日期不相符，请稍后再试
		}
		// Only a run date strictly after the last accrual date triggers recalculation; an equal
		// date does nothing.
		if (glSystem.getRunDate().compareTo(lastAccrDate) > 0) {
			List<GlVatCalcHist> glVatCalcHists = addAccrPostCommon.calAllTaxHist(lastAccrDate, glTaxRateDefines.get(0).getSurtaxAccrFreq());// 计算交易历史数据
			// Loads the history entries that were posted earlier for the last accrual date.
			List<GlPostHist> glPostHists = addAccrPostCommon.getGlPostHistforAddAccr(lastAccrDate);//冲正分录
			if (BusiUtil.isNotNull(glPostHists)) {//冲正历史分录
				// Converts the history rows to GlPost so they can be reversed through
				// reversalGlpost.
				List<GlPost> glPosts = GlPostToGLPostHistConvert.INSTANCE.from(glPostHists);
				addAccrPostCommon.reversalGlpost(glPosts);
			}
			// The additional tax history is derived from the tax history computed above, so that
			// calculation must run first.
			List<GlAdtAccrHist> glAdtAccrHists = addAccrPostCommon.calcAddTaxHist(lastAccrDate, glVatCalcHists);// 计算加计提税历史数据
			addAccrPostCommon.genAddTaxPost(lastAccrDate, glAdtAccrHists);
			// Inserts both histories keyed by the last accrual date, after the posts have been
			// generated.
			addAccrPostCommon.insertDate(glVatCalcHists, glAdtAccrHists, lastAccrDate);
		}
	}
}
