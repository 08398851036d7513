/*
 * Sends the total-check records of the last run date back to their sending subsystems over HTTP
 * and records whether each send succeeded. exe groups the records by send system, deduplicates CL
 * records with doDistinctCl, converts them to maps and posts them with a header. The send flag is
 * then updated once per subsystem. Nothing is sent or updated when no record exists.
 */
package com.dalnovex.accounting.job.service.totalacctcheck;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckDao;
import com.dalnovex.accounting.http.SendServiceFactory;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BeanUtil;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("getErrorForTotalCheckStep")
public class GetErrorForTotalCheckStep extends AbstractTStep {

	private static final Logger log = LoggerFactory.getLogger(GetErrorForTotalCheckStep.class);

	@Resource
	private GlTotalCheckDao glTotalCheckDao;

	@Resource
	private GlStor glStor;

	@Override
	public void exe(NormalStepContext batchContext) {
		// 获取下传列表
		GlSystem glSystem = glStor.getGlSystem();
		Map<String, Object> map = new HashMap<>();
		map.put("runDate", glSystem.getLastRunDate());
		List<GlTotalCheck> glTotalChecks = glTotalCheckDao.selectList("getErrorForTotalCheckStep", map);
		if (BusiUtil.isNotNull(glTotalChecks) && !glTotalChecks.isEmpty()) {
			// 初始化发送服务
			SendServiceFactory.getInstance().getInit();
			Map<String, List<GlTotalCheck>> systemMap = glTotalChecks.stream()
					.collect(Collectors.groupingBy(GlTotalCheck::getSendSystem));
			for (Map.Entry<String, List<GlTotalCheck>> entry : systemMap.entrySet()) {
				Map headMap = new HashMap();
				// The header carries the current run date and the default branch, while the
				// records were selected by the last run date.
				headMap.put("runDate", DateUtil.formatDate(glSystem.getRunDate()));
				headMap.put("branch", glSystem.getDefaultBranch());
				List<Map> totMap = new ArrayList<>();
				String systemId = entry.getKey();
				List<GlTotalCheck> glTotalCheckList = entry.getValue();
				// CL系统按机构、产品、币种、法人去重
				if (BusiUtil.isEquals("CL", systemId)) {
					glTotalCheckList = doDistinctCl(glTotalCheckList);
				}
				for (GlTotalCheck glTotalCheck : glTotalCheckList) {
					totMap.add(BeanUtil.BeanToMap(glTotalCheck));
				}
				GlTotalCheck glTotalCheck = new GlTotalCheck();
				glTotalCheck.setRunDate(glSystem.getLastRunDate());
				glTotalCheck.setSendSystem(systemId);
				// A failed send stores N instead of throwing, so the remaining subsystems are
				// still attempted.
				if (SendServiceFactory.getInstance().sendMessageHttp(systemId, "getAcct", totMap, headMap)) {
					glTotalCheck.setSendFlag("Y");
				} else {
					glTotalCheck.setSendFlag("N");
				}
				glTotalCheckDao.update("updateByAcctcheck", glTotalCheck);
			}
		}
	}

	private List<GlTotalCheck> doDistinctCl(List<GlTotalCheck> glTotalCheckList) {

		List<GlTotalCheck> reaultArray = new ArrayList<>();
		if (BusiUtil.isNotNull(glTotalCheckList)) {
			HashMap<String, GlTotalCheck> hashMap = new HashMap<>();
			for (GlTotalCheck glTotalCheck : glTotalCheckList) {
				// Fields are joined without a separator, and the first record seen for a key is
				// kept: two records with branch 01, product P1, currency CNY and company C1 share
				// the key 01P1CNYC1, so only the first survives. Output order follows HashMap
				// iteration, not input order, and null input gives an empty list.
				String key = glTotalCheck.getBranch() + glTotalCheck.getBusiProd()
						+ glTotalCheck.getCcy() + glTotalCheck.getCompany();
				if (BusiUtil.isNull(MapUtils.getObject(hashMap, key))) {
					hashMap.put(key, glTotalCheck);
				}
			}
			for (Map.Entry<String, GlTotalCheck> entry : hashMap.entrySet()) {
				reaultArray.add(entry.getValue());
			}
		}
		return reaultArray;
	}
}
