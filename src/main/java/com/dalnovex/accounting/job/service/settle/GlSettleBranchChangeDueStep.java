/*
 * Capitalises accrued interest on the internal accounts of branches affected by branch changes.
 * exe runs two passes in turn. The first takes unprocessed settle-branch changes for the current
 * run date and selects accounts by their source settle branch. The second takes unprocessed branch
 * changes of type branch that take effect on the next run date and selects accounts by their old
 * branch. Every selected account goes through calcCapt, which skips accounts with no net accrual
 * and chooses single- or double-direction capitalisation from the product's INT_CALC_TYPE
 * attribute.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.dbmodel.GlBranchChange;
import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.dbmodel.GlProdDefine;
import com.dalnovex.accounting.dbmodel.GlSettleBranchChange;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlBranchChangeDao;
import com.dalnovex.accounting.engine.repository.GlSettleBranchChangeDueStepRepo;
import com.dalnovex.accounting.intra.glintra.convert.GlIntraAcctEntityToGlIntraAcctConvert;
import com.dalnovex.accounting.intra.glintra.dao.IGlIntraAcctDao;
import com.dalnovex.accounting.intra.glintra.entity.GlIntraAcctEntity;
import com.dalnovex.accounting.intra.glintra.inter.IAcctBatchService;
import com.dalnovex.accounting.intra.glprod.dao.IProdDefineDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("glSettleBranchChangeDueStep")
public class GlSettleBranchChangeDueStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GlSettleBranchChangeDueStep.class);
    private static final String BRANCH = "branch";
    @Autowired
    private IAcctBatchService acctBatchService;
    @Resource
    private IProdDefineDao iProdDefineDao;
    @Resource
    private IGlIntraAcctDao iGlIntraAcctDao;
    @Resource
    private GlBranchChangeDao glBranchChangeDao;
    @Resource
    private GlStor glStor;
    @Resource
    private GlSettleBranchChangeDueStepRepo glSettleBranchChangeDueStepRepo;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        // The current run date is the capitalisation date for both passes, including changes that
        // only take effect on the next run date.
        Date tranDate = glStor.getGlSystem().getRunDate();
        GlSystem glSystem = glStor.getGlSystem();
        //1,根据机构表获取所有要转接的汇总利息计提
        String petFlag = "N";
        List<GlSettleBranchChange> branchChangeList = glSettleBranchChangeDueStepRepo.getBranchChange(tranDate, petFlag);
        if (BusiUtil.isNull(branchChangeList)) {
            log.info("GL_SETTLE_BRANCH_CHANGE中不存在未处理数据");
        }
        for (GlSettleBranchChange glSettleBranchChange : branchChangeList) {
            HashMap<String, Object> map = new HashMap<>();
            // Accounts are selected by the change's source settle branch, passed to the query
            // under the key branch.
            map.put(BRANCH, glSettleBranchChange.getSettleBranchSource());
            List<GlIntraAcct> glIntraAcctList = iGlIntraAcctDao.selectByBranch(map);
            //执行结息
            for (GlIntraAcct glIntraAcct : glIntraAcctList) {
                calcCapt(tranDate, glIntraAcct);
            }


        }

        //2,获取下一运行日生效且未处理的机构变更数据
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("effectDate", glSystem.getNextRunDate());
        queryParam.put("petFlag", "N");
        List<GlBranchChange> glBranchChangeList = glBranchChangeDao.selectByPetFlagAndEffectDate(queryParam);
        //只保留变更类型为branch的数据
        if (BusiUtil.isNotNull(glBranchChangeList)) {
            // Only changes whose type equals branch are kept; this step ignores other change
            // types.
            glBranchChangeList = glBranchChangeList.stream().filter(e -> BusiUtil.isEquals(e.getBranchChangeType(), BRANCH))
                    .collect(Collectors.toList());
        }

        //对原机构的内部账执行结息
        for (GlBranchChange glBranchChange : glBranchChangeList) {
            HashMap<String, Object> oldBranchMap = new HashMap<>();
            oldBranchMap.put(BRANCH, glBranchChange.getOldBranch());
            // The old branch is passed to selectByBranchs, a different query from the
            // selectByBranch call in the first pass.
            List<GlIntraAcct> oldBranchIntraAcctList = iGlIntraAcctDao.selectByBranchs(oldBranchMap);
            //执行结息
            for (GlIntraAcct glIntraAcct : oldBranchIntraAcctList) {
                calcCapt(tranDate, glIntraAcct);
            }
        }
    }

    /**
     * Adds the three accrued-interest fields, treating null as zero, and skips the account when
     * the total is exactly zero. For example, 12.50, null and -12.50 total 0, so nothing is
     * capitalised even though two fields are non-zero. Otherwise the product's INT_CALC_TYPE
     * definition decides: no definition or an attribute value of 1 calls acctCapt, and any other
     * value calls doubleDirectAcctCapt.
     */
    private void calcCapt(Date tranDate, GlIntraAcct glIntraAcct) {
        BigDecimal intAccrueds = BusiUtil.nvl(glIntraAcct.getIntAccrued(), BigDecimal.ZERO)
                .add(BusiUtil.nvl(glIntraAcct.getCrIntAccrued(), BigDecimal.ZERO))
                .add(BusiUtil.nvl(glIntraAcct.getDrIntAccrued(), BigDecimal.ZERO));
        if (intAccrueds.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        GlProdDefine glProdDefine = iProdDefineDao.getProdDefine("INT_CALC_TYPE", glIntraAcct.getProdType());
        // The account is converted to its entity form because both capitalisation calls take a
        // GlIntraAcctEntity.
        GlIntraAcctEntity glIntraAcctEntity = GlIntraAcctEntityToGlIntraAcctConvert.INSTANCE.from(glIntraAcct);
        if (BusiUtil.isNull(glProdDefine)) {
            acctBatchService.acctCapt(tranDate, glIntraAcctEntity);
            return;
        }
        if ((BusiUtil.isNotNull(glProdDefine))
                && ("1".compareTo(glProdDefine.getAttrValue()) == 0)) {
            acctBatchService.acctCapt(tranDate, glIntraAcctEntity);
        } else {
            acctBatchService.doubleDirectAcctCapt(tranDate, glIntraAcctEntity);
        }
    }
}
