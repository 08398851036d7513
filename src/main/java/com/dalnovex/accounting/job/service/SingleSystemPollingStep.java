/*
 * Holds the batch until the source system given by the systemId parameter reports timer status
 * "C". It rechecks that system's definition row up to pollingTime times, sleeping pollingInterval
 * seconds after each failed check, and fails the step if the status never arrives.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 单系统对账操作的轮询步骤操作
 *
 */
@Service("singleSystemPollingStep")
public class SingleSystemPollingStep extends AbstractTStep {

	private static Logger logger = LoggerFactory.getLogger(SingleSystemPollingStep.class);

	// 控制轮询次数参数 默认5次
	@Value("${gl.single-system.pollingTime:5}")
	private Integer pollingTime;
	// 控制轮询时间间隔参数 默认60秒
	@Value("${gl.single-system.pollingInterval:60}")
	private Integer pollingInterval;

	@Resource
	private GlSourceSystemDefDao glSourceSystemDefDao;

	@Override
	public void exe(NormalStepContext normalStepContext) {
		String systemId = (String) normalStepContext.getParam("systemId");
		// A missing systemId fails immediately, before any polling.
		if (BusiUtil.isNull(systemId)) {
			throw Exceptions.createException("COASUMMARY0001", "系统");
		}

		Integer i = 0;
		Boolean hasError = true;
		// With the defaults of 5 and 60, the worst case is five checks, each followed by a sleep,
		// which is about 300 seconds. A pollingTime of 0 skips the loop and throws.
		while (i < pollingTime) {
			// 若系统日间流水处理状态不为C，则等待轮询间隔后重新检查
			GlSourceSystemDef queryParam = new GlSourceSystemDef();
			queryParam.setSystemId(systemId);
			GlSourceSystemDef glSourceSystemDef = glSourceSystemDefDao.selectByPrimaryKey(queryParam);
			// 先判断是否为空
			if (BusiUtil.isNull(glSourceSystemDef)) {
				// A missing definition row is not retried; it fails the step at once.
				throw Exceptions.createException("ONLINE0182", systemId);
			}
			if (BusiUtil.isNotNull(glSourceSystemDef.getTimerStatus())
					&& BusiUtil.isEquals(glSourceSystemDef.getTimerStatus(), "C")) {
				// 状态为C时跳出轮询，进行单系统对账处理
				hasError = false;
				break;
			} else {
				logger.error("[{}]系统的日间流水处理定时任务执行状态为[{}],第[{}]次检查,[{}]秒后进行下一次检查", systemId,
						glSourceSystemDef.getTimerStatus(), i + 1, pollingInterval);
				i++;
				try {
					// The 1000L literal makes the millisecond product a long.
					Thread.sleep(pollingInterval * 1000L);
				} catch (InterruptedException e) {
					// Restoring the interrupt flag makes each later sleep throw at once, so the
					// remaining checks run without waiting.
					logger.error("Thread sleep has some error", e);
					// 处理中断状态
					Thread.currentThread().interrupt();
				}
			}
		}

		// hasError is cleared only by the break on status "C", so running out of attempts reaches
		// this throw.
		if (hasError) {
			throw Exceptions.createException("COMMON0027", systemId);
		}

	}
}
