/*
 * Validates and normalizes balance records at two levels, the entry-level GlProdAcctBalModel and
 * the ledger-level GlLedgerAcctBal, changing each record in place. Each public entry point first
 * runs a null check that collects every missing required field into one BASE0002 error, then runs
 * a conversion step. Conversion resolves the product type from the product mapping, falling back
 * to the business product itself. It then replaces the checked amount type with the accounting
 * amount type, throwing BASE0001 when no mapping exists. For ledger records without a GL code, it
 * also derives one from the product code mapping and product accounting rows.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlAmountMapping;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlProdCodeMapping;
import com.dalnovex.accounting.dbmodel.GlProdMapping;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdCodeMappingDao;
import com.dalnovex.accounting.model.GlProdAcctBalModel;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.OrgaParamUnit;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GenGlProdAcctBalComponent {

	private static final Logger log = LoggerFactory.getLogger(GenGlProdAcctBalComponent.class);


	@Resource
	private GlProdCodeMappingDao glProdCodeMappingDao;
	@Resource
	private GlProdAccountingDao glProdAccountingDao;
	@Resource
	private AcMappingParamInitComponent acMappingParamInitComponent;
	@Resource
	private ProdService prodService;

	/**
	 * 会计分录层 信息数据转化
	 * @param glProdAcctBalModel
	 * @param systemId
	 */
	public void checkCovert(GlProdAcctBalModel glProdAcctBalModel,String systemId){
		// Validation must come first so the conversion lookups never run with a missing busiProd
		// or amtType.
		baseNullCheck(glProdAcctBalModel);
		covertType(glProdAcctBalModel,systemId);// 会计分录层数据转换
	}

	/**
	 * Ledger-level entry point; it takes no system id, and the record's own systemId is required
	 * by the check instead.
	 */
	public void checkCovertForTotalAcct(GlLedgerAcctBal glLedgerAcctBal){
		baseNullCheck(glLedgerAcctBal);
		covertType(glLedgerAcctBal);// 汇总层数据转换
	}


	/**
	 *  会计分录层 会计分录金额数据转化
	 * @param glProdAcctBalModel
	 * @param systemId
	 */
	private void covertType(GlProdAcctBalModel glProdAcctBalModel,String systemId) {
		String company = glProdAcctBalModel.getCompany();
		String busiProd = glProdAcctBalModel.getBusiProd();

		String tranCategoryNew ="ALL";
		//通过GlCode去查询一下是否是真实科目
		if(BusiUtil.isNotNull(glProdAcctBalModel.getGlCode()) && BusiUtil.isNull(acMappingParamInitComponent.getAcSubjectStatusAct(glProdAcctBalModel.getGlCode()))){
			tranCategoryNew = glProdAcctBalModel.getGlCode();
		}
		//根据BusiProd查询ProdType
		GlProdMapping prodMapping = prodService.fetchProdMapping(busiProd);
		String prodType = null;
		if (Objects.nonNull(prodMapping)){
			prodType = prodMapping.getProdType();
		}else {
			prodType = busiProd;
		}

		//将被检查金额类型转换为核算金额类型
		String checkType = glProdAcctBalModel.getAmtType();
		// The map is keyed by the checked amount type; the matching entry's amtType replaces it
		// further down.
		GlAmountMapping amountMapping = acMappingParamInitComponent.dealGlAmountMapping().get(checkType);
		if (amountMapping == null) {
			log.error(glProdAcctBalModel.toString());
			throw Exceptions.createException("BASE0001", checkType);// 金额类型不存在：{0}
		}
		// Setters run only after the amount mapping is found, so a record that fails with BASE0001
		// is left unchanged.
		glProdAcctBalModel.setProdType(prodType);
		glProdAcctBalModel.setBusiProd(busiProd);
		glProdAcctBalModel.setAmtType(amountMapping.getAmtType());

	}

	private static String dealExp(String exp) {
		return OrgaParamUnit.dealExp(exp);
	}

	/**
	 * 会计分录层信息字段校验
	 *
	 * @param glProdAcctBalModel
	 */
	private void baseNullCheck(GlProdAcctBalModel glProdAcctBalModel) {
		// Every missing field is appended in check order, so missing ccy and balance gives " : ccy
		// : balance" in a single error rather than failing on the first field.
		StringBuilder errorMessage = new StringBuilder();
		errorMessage.setLength(0);
		if (BusiUtil.isNull(glProdAcctBalModel.getBranch())) {
			errorMessage.append(" : branch");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getCcy())) {
			errorMessage.append(" : ccy");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getBusiProd())) {
			errorMessage.append(" : BusiProd");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getCompany())) {
			errorMessage.append(" : Company");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getAccountingStatus())) {
			errorMessage.append(" : Status");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getAmtType())) {
			errorMessage.append(" : AmtType");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getBalance())) {
			errorMessage.append(" : balance");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getProfitCenter())) {
			errorMessage.append(" : ProfitCenter");
		}
		if (BusiUtil.isNull(glProdAcctBalModel.getLastChangeDate())) {
			errorMessage.append(" : LastChangeDate");
		}
		if (errorMessage.length() > 0) {
			log.error(glProdAcctBalModel.toString());
			throw Exceptions.createException("BASE0002", errorMessage);// 输入的参数信息为空：{0}
		}
	}

	/**
	 * 总账数据字段校验
	 *
	 * @param glLedgerAcctBal
	 */
	private void baseNullCheck(GlLedgerAcctBal glLedgerAcctBal) {
		// Same pattern as the entry-level check, but systemId, acctInternalKey and tranDate are
		// required here, while ccy, company and profitCenter are not.
		StringBuilder errorMessage = new StringBuilder();
		errorMessage.setLength(0);
		if (BusiUtil.isNull(glLedgerAcctBal.getBusiProd())) {
			errorMessage.append(" : BusiProd");
		}
		if (BusiUtil.isNull(glLedgerAcctBal.getSystemId())) {
			errorMessage.append(" : system");
		}
		if (BusiUtil.isNull(glLedgerAcctBal.getBranch())) {
			errorMessage.append(" : branch");
		}
		if (BusiUtil.isNull(glLedgerAcctBal.getBalance())) {
			errorMessage.append(" : balance");
		}
		if (BusiUtil.isNull(glLedgerAcctBal.getAcctInternalKey())) {
			errorMessage.append(" : AcctInternalKey");
		}
		if (BusiUtil.isNull(glLedgerAcctBal.getTranDate())) {
			errorMessage.append(" : tranDate");
		}
		if (BusiUtil.isNull(glLedgerAcctBal.getAccountingStatus())) {
			errorMessage.append(" : accountStatus");
		}
		if (BusiUtil.isNull(glLedgerAcctBal.getAmtType())) {
			errorMessage.append(" : amtType");
		}

		if (errorMessage.length() > 0) {
			log.error(glLedgerAcctBal.toString());
			throw Exceptions.createException("BASE0002", errorMessage);// 输入的参数信息为空：{0}
		}
	}

	/**
	 * 汇总数据数据转化
	 * @param glLedgerAcctBal
	 */
	private void covertType(GlLedgerAcctBal glLedgerAcctBal) {
		String checkType = glLedgerAcctBal.getAmtType();
		String busiProd = glLedgerAcctBal.getBusiProd();

		// The category stays "ALL" unless a GL code is set and getAcSubjectStatusAct returns null
		// for it; in that case the GL code itself becomes the category.
		String tranCategoryNew ="ALL";
		//通过GlCode去查询一下是否是真实科目
		if(BusiUtil.isNotNull(glLedgerAcctBal.getGlCode()) && BusiUtil.isNull(acMappingParamInitComponent.getAcSubjectStatusAct(glLedgerAcctBal.getGlCode()))){
			tranCategoryNew = glLedgerAcctBal.getGlCode();
		}

		//根据BusiProd、TranCategoryNew查询ProdType
		GlProdMapping prodMapping = prodService.fetchProdMapping(busiProd, tranCategoryNew);
		String prodType = null;
		if (Objects.nonNull(prodMapping)){
			prodType = prodMapping.getProdType();
		}else {
			prodType = busiProd;
		}

		//将被检查金额类型转换为核算金额类型
		GlAmountMapping amountMapping = acMappingParamInitComponent.dealGlAmountMapping().get(checkType);
		if (amountMapping == null) {
			log.error(glLedgerAcctBal.toString());
			throw Exceptions.createException("BASE0001", checkType);// 金额类型不存在：{0}
		}
		//glCode处理汇总层再次匹配
		String glcode = glLedgerAcctBal.getGlCode();
		// A GL code already on the record is kept; derivation runs only when it is empty.
		if (BusiUtil.isNull(glcode)){
			GlProdMapping glProdMapping = prodService.fetchProdMapping(glLedgerAcctBal.getBusiProd());
			GlProdCodeMapping glProdCodeMapping = new GlProdCodeMapping();
			// This still holds the checked amount type, because the conversion to the accounting
			// type happens only at the end of the method.
			glProdCodeMapping.setAmtType(glLedgerAcctBal.getAmtType());
			glProdCodeMapping.setTotalCheckType(Objects.nonNull(glProdMapping) ? glProdMapping.getTotalCheckType() : null);
			glProdCodeMapping.setAccountingStatus(glLedgerAcctBal.getAccountingStatus());
			// Without a product mapping the query is skipped, so glcode stays empty and is written
			// back as such.
			GlProdCodeMapping glProdCodeMappings = Objects.isNull(glProdMapping) ? null : glProdCodeMappingDao.selectOne("selectProdCodeMappingData",glProdCodeMapping);
			if(BusiUtil.isNotNull(glProdCodeMappings)){
				// When glCodeCol is set, it names a property of the product accounting row, and
				// that property's value becomes the GL code; otherwise the mapping's fixed glCode
				// is used.
				if(BusiUtil.isNotNull(glProdCodeMappings.getGlCodeCol())) {
					GlProdAccounting prodAccounting = new GlProdAccounting();
					prodAccounting.setAccountingStatus(glProdCodeMappings.getAccountingStatus());
					prodAccounting.setProdType(prodType);
					GlProdAccounting glProdAccount = glProdAccountingDao.selectOne("selectProdAccountingMappingData", prodAccounting);
					// The bean is turned into a map so the property can be read by the name stored
					// in glCodeCol.
					Map glProdAccountMap = BeanUtil.beanToMap(glProdAccount);
					Object glCodeObj = glProdAccountMap.get(glProdCodeMappings.getGlCodeCol());
					if (BusiUtil.isNotNull(glCodeObj)) {
						glcode = glCodeObj.toString();
					}
				}else{
					glcode = glProdCodeMappings.getGlCode();
				}
			}
			// The result is written back even when no mapping matched, which leaves the GL code
			// empty.
			glLedgerAcctBal.setGlCode(glcode);
		}
		// Must stay last, because the code mapping query above needs the original checked amount
		// type.
		glLedgerAcctBal.setAmtType(amountMapping.getAmtType());
	}
}
