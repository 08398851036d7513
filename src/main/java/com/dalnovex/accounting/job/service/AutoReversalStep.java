/*
 * Posts the adjustment details due on the next run date and then marks them. exe reads the details
 * that the queryStatus mapping returns for that post date, posts them all in one createPost call,
 * and updates the main and detail records of every reference involved.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlAdjustRptDetail;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustRptDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustRptMainDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.manager.GlAccountAdjustCheckManager;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("autoReversalStep")
public class AutoReversalStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(AutoReversalStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlAdjustRptMainDao glAdjustRptMainDao;
    @Resource
    private GlAdjustRptDetailDao glAdjustRptDetailDao;

    @Resource
    private GlAccountAdjustCheckManager glAccountAdjustCheckManager;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        GlSystem glSystem = glSystemDao.getDate();
        Map<String, Object> param = new HashMap<>();
        param.put("postDate", glSystem.getNextRunDate());
        List<GlAdjustRptDetail> rptDetailList = glAdjustRptDetailDao.selectList("queryStatus", param);

        // Stops before posting or updating when BusiUtil.isNull reports the list as absent.
        if (BusiUtil.isNull(rptDetailList)) {
            return;
        }
        //入账
        glAccountAdjustCheckManager.createPost(glSystem, rptDetailList);

        // Grouping only serves to collect the distinct references; a reference with many details
        // appears once in the key set.
        Map<String, List<GlAdjustRptDetail>> detailMap = rptDetailList.stream().collect(Collectors.groupingBy(GlAdjustRptDetail::getReference));

        Map<String, Object> updateParam = new HashMap<>();
        updateParam.put("referenceList", detailMap.keySet());
        // Statuses change only after createPost returns, so a failing post leaves the records as
        // they were.
        glAdjustRptMainDao.update("updateAdjustStatus", updateParam);
        glAdjustRptDetailDao.update("updateStatus", updateParam);
    }
}
