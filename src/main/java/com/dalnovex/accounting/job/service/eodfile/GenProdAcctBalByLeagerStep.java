/*
 * Copies the grouped balances in GlProdMultGroupBal into GlProdAcctBal, one branch per chunk item.
 * For each branch, writeChunk selects that branch's grouped rows and converts each to a product
 * account balance. Each converted row is stamped with the current date and the system run date,
 * and the rows are inserted as a batch. The source table is the one GenBalMultGroupByLedgerStep
 * fills, so that step's output must already be present when this step runs.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GlProdMultGroupBalToGlProdAcctBalConvert;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdMultGroupBal;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.IGlProdMultGroupBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdMultGroupBalImplDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.ledger.api.IGenBalGroupByLedgerService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @Description:统计数据生成程序Step
 **/
@Service("genProdAcctBalByLeagerStep")
public class GenProdAcctBalByLeagerStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    @Resource(name = "genBalMultGroupByLedgerServiceImpl")
    private IGenBalGroupByLedgerService genBalGroupByLedgerService;
    @Resource
    private IGlProdMultGroupBalDao glProdMultGroupBalDao;
    @Resource
    private GlStor glStor;

    @Resource
    private GlProdMultGroupBalImplDao glProdMultGroupBalImplDao;

    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;


    @Override
    public void writeChunk(StepContext stepContext, List<GlFmBranch> chunks) {
        //转换被借贷数据
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if (BusiUtil.isNull(glSystem)) {
            glSystem = this.glStor.getGlSystem();
        }
        Date runDate = glSystem.getRunDate();

        for (GlFmBranch glFmBranch : chunks) {
            Map<String, Object> param = new HashMap<>();
            param.put("branch",glFmBranch.getBranch());
            // Only the branch is passed to the mapped query, so all grouped rows of that branch
            // are loaded at once.
            List<GlProdMultGroupBal> glProdMultGroupBalList = glProdMultGroupBalDao.selectList("selectMultGroupBalByKey",param);
            List<GlProdAcctBal> glProdAcctBalList = new ArrayList<>();
            if (BusiUtil.isNotNull(glProdMultGroupBalList)) {
                glProdMultGroupBalList.forEach(glProdMultGroupBal -> {
                    GlProdAcctBal glProdAcctBal = GlProdMultGroupBalToGlProdAcctBalConvert.INSTANCE.to(glProdMultGroupBal);
                    // The transaction timestamp comes from the current date, while the last change
                    // date is the system run date.
                    glProdAcctBal.setTranTimestamp(DateUtils.getDate());
                    glProdAcctBal.setLastChangeDate(runDate);
                    glProdAcctBalList.add(glProdAcctBal);
                });
            }
            // The batch insert is called once per branch, including when the branch had no grouped
            // rows and the list is empty.
            glProdAcctBalDao.insertAddBatch(glProdAcctBalList);
            glProdAcctBalList.clear();
        }
    }
}
