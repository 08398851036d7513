/*
 * Generates revaluation posting pairs in the multi-layer ledger, branch chunk by branch chunk, for
 * CBU business units whose next revaluation date has been reached. beforeSegment loads the CBU
 * units, each unit's source currencies, the subject map and the system record into the step
 * context, and writeChunk reads them back for every chunk. For each due unit, writeChunk lets
 * genMulService build entries from GL data and calls dealOneBusinessUnit. That method uses
 * dealOneMulGlAcct to convert GL balances to the unit's base currency and genMuRevalPost to book
 * the difference. afterStep then moves each due unit's revaluation dates forward, so writeChunk
 * must run while the dates are still unchanged.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlExchangeRateCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlBusinessUnitInfo;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitInfoDao;
import com.dalnovex.accounting.engine.dao.impl.GlIrlExchangeTypeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.stateTrans.api.GenMulService;
import com.dalnovex.accounting.stateTrans.repository.GenMulAcctRepo;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("genMulGlRevalStep")
public class GenMulGlRevalStep extends BaseSegmentStep<GlFmBranch,GlFmBranch> {
    private static final Logger log = LoggerFactory.getLogger(GenMulGlRevalStep.class);

    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;

    @Resource
    private GlBusinessUnitInfoDao glBusinessUnitInfoDao;


    @Resource
    private GlStor glStor;

    @Resource
    private MulGlAcctDao mulGlAcctDao;

    @Resource
    private MulGlPostDao mulGlPostDao;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlAcctDao glAcctDao;

    @Resource
    private GlExchangeRateCommon glExchangeRateCommon;

    @Resource
    private GlIrlExchangeTypeDao glIrlExchangeTypeDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private GenMulService genMulService;
    @Resource
    private GenMulAcctRepo genMulAcctRepo;
    
    /**
     * 更新业务单元的期末调整日期
     */
    public void afterStep(PostPositionContext postPositionContext) {
        GlBusinessUnit glBusinessUnit = new GlBusinessUnit();
        glBusinessUnit.setBusinessClass("CBU");
        List<GlBusinessUnit> businessUnitList = glBusinessUnitDao.selectList("selectList",glBusinessUnit);
        Date runDate = glSystemDao.getDate().getRunDate();

        for (GlBusinessUnit businessUnit : businessUnitList) {
            // A unit is skipped only while the run date is strictly before its next revaluation
            // date, the same due test writeChunk uses; a run date equal to that date counts as
            // due.
            if (runDate.compareTo(businessUnit.getNextRevalueDate()) < 0) {
                continue;
            }
            // The new next date is calculated from the old next date, not from the run date, using
            // the unit's revalue frequency.
            Date newNextRevalueDate = glStor.calcNextDate(businessUnit.getNextRevalueDate(), businessUnit.getRevalueFreq(), 0);
            // The last revaluation date must take the old next date before the next line
            // overwrites it.
            businessUnit.setLastRevalueDate(businessUnit.getNextRevalueDate());
            businessUnit.setNextRevalueDate(newNextRevalueDate);
        }
        if (BusiUtil.isNotNull(businessUnitList)){
            // The whole list is written back, including units that were not due and are therefore
            // unchanged.
            glBusinessUnitDao.updateAddBatch(businessUnitList);
        }
    }

    /**
     * 准备数据，计算CBU的日期调整币种map
     * @param batchContext
     */
    @Override
    public void beforeSegment(StepContext batchContext){
        GlBusinessUnit glBusinessUnit = new GlBusinessUnit();
        //查询所有业务单元
        glBusinessUnit.setBusinessClass("CBU");
        List<GlBusinessUnit> businessUnitList = glBusinessUnitDao.selectList("selectList",glBusinessUnit);
        // With no CBU units, only an empty list and the system record are stored; writeChunk never
        // reads the two maps left unset, because its loop over the empty list does nothing.
        if (BusiUtil.isNull(businessUnitList)){
            batchContext.setParam("businessUnitList",new ArrayList<GlBusinessUnit>());
            batchContext.setParam("glSystemData",glSystemDao.getDate());
            return;
        }

        //查询所有业务单元明细
        List<GlBusinessUnitInfo> businessUnitInfoList = glBusinessUnitInfoDao.selectList("selectList");

        //把业务单元和业务单元明细的币种放到map中
        Map<String,List<String>> sourceCcyMap = new HashMap<>(businessUnitList.size());
        // Unit info rows are grouped by business unit code into currency lists; duplicate
        // currencies are kept, and rows for units outside the CBU list are also included.
        for (GlBusinessUnitInfo unitInfo : businessUnitInfoList) {
            if (sourceCcyMap.containsKey(unitInfo.getBusinessUnit())) {
                sourceCcyMap.get(unitInfo.getBusinessUnit()).add(unitInfo.getSourceCcy());
            }else {
                List<String> ccyList = new ArrayList<>();
                ccyList.add(unitInfo.getSourceCcy());
                sourceCcyMap.put(unitInfo.getBusinessUnit(), ccyList);
            }
        }
        // 把科目id放入acSubjectMap
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();

        batchContext.setParam("sourceCcyMap",sourceCcyMap);
        batchContext.setParam("acSubjectMap",acSubjectMap);
        batchContext.setParam("businessUnitList",businessUnitList);
        //把系统表记录放入batchContext
        GlSystem glSystem = glSystemDao.getDate();
        // writeChunk reads this record on every chunk for the run date, the reduce-diff GL codes
        // and the period number.
        batchContext.setParam("glSystemData",glSystem);
    }

    public void writeChunk(StepContext batchContext, List<GlFmBranch> fmBranches){
        // An empty chunk returns before the delete, so its existing postings stay in place.
        if(BusiUtil.isNull(fmBranches)){
            return;
        }
        List<String> branchList = fmBranches.stream()
                .map(GlFmBranch::getBranch)
                .distinct()
                .collect(Collectors.toList());

        Map<String,Object> param = new HashMap<>();
        // The same branch filter limits both balance queries that follow.
        if (BusiUtil.isNotNull(branchList)) {
            param.put("branchList", branchList);
        }

        List<GlAcct> glAcctList = glAcctDao.selectList("selectActualBal",param);

        List<MulGlAcct> mulGlAcctList = mulGlAcctDao.selectList("selectMulGlAcctData",param);
        //把多层账查询出来的实际余额放到map中
        Map<String, MulGlAcct> mulAcctMap = new HashMap<>();
        for (MulGlAcct mulGlAcct : mulGlAcctList) {
            // The eight fields are joined without separators; if two rows produce the same key,
            // the later row replaces the earlier one.
            String mulKey = mulGlAcct.getBranch() + mulGlAcct.getGlCode() + mulGlAcct.getSeqNo() +
                    mulGlAcct.getCompany() + mulGlAcct.getCcy() + mulGlAcct.getGroupClient() +
                    mulGlAcct.getBusinessUnit() + mulGlAcct.getProfitCenter();
            mulAcctMap.put(mulKey, mulGlAcct);
        }
        List<MulGlPostGroup> mulGlPostGroupList = new ArrayList<>();
        GlSystem glSystem = (GlSystem) batchContext.getParam("glSystemData");

        // Open ("O") postings for this run date and these branches are removed before new ones are
        // generated, so rerunning a chunk does not duplicate them; genMuRevalPost also creates its
        // entries with status "O".
        mulGlPostDao.deleteMulGlPostByBranchList(glSystem.getRunDate(), "O", branchList);
        Date runDate = glSystem.getRunDate();

        Map<String, List<String>> sourceCcyMap = (Map<String, List<String>>)batchContext.getParam("sourceCcyMap");
        Map<String, GlSubject> acSubjectMap = (Map<String, GlSubject>)batchContext.getParam("acSubjectMap");
        List<GlBusinessUnit> businessUnitList = (List<GlBusinessUnit>) batchContext.getParam("businessUnitList");

        List<MulGlPostGroup> finalGlPostLists = new ArrayList<>();
        for (GlBusinessUnit businessUnit : businessUnitList) {
            Date nextRevalueDate = businessUnit.getNextRevalueDate();
            if (runDate.compareTo(nextRevalueDate) >= 0){
                List<String> sourceCcyList = sourceCcyMap.get(businessUnit.getBusinessUnit());
                //根据总账数据生成多层账分录
                genMulService.genAcctToMulAcct(businessUnit,glSystem,acSubjectMap,glAcctList,mulAcctMap,mulGlPostGroupList);
                // Revaluation is attempted only when the unit has at least one source currency in
                // its info rows.
                if (BusiUtil.isNotNull(sourceCcyList)){
                    dealOneBusinessUnit(businessUnit, sourceCcyList,glSystem, acSubjectMap, finalGlPostLists, branchList);
                }
            }
        }

        if (BusiUtil.isNotNull(finalGlPostLists)) {
            genMulAcctRepo.insertMulGlPostGroup(finalGlPostLists);
        }

        if (BusiUtil.isNotNull(mulGlPostGroupList)) {
            genMulAcctRepo.insertMulGlPostGroup(mulGlPostGroupList);
        }
    }

    private void dealOneBusinessUnit(GlBusinessUnit glBusinessUnit, List<String> sourceCcyList, GlSystem glSystem, Map<String, GlSubject> acSubjectMap,
                                     List<MulGlPostGroup> finalGlPostLists, List<String> branchList){

        List<MulGlAcct> mulGlAcctLists = mulGlAcctDao.getMulAcctForMuGlReval(glSystem.getReduceDiffCode(), glSystem.getReduceDiffOffCode(), glBusinessUnit.getBusinessUnit(),branchList);
        // With no multi-layer accounts for the unit and branches, there is nothing to compare, so
        // no GL query is made.
        if (BusiUtil.isNull(mulGlAcctLists)) {
            return;
        }
        //查总账表
        List<GlAcct> glAcctLists = glAcctDao.getAcctForMuGlReval(glSystem.getReduceDiffCode(), glSystem.getReduceDiffOffCode(), sourceCcyList, branchList);
        if (BusiUtil.isNull(glAcctLists)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // GL rows are grouped by branch, glCode, ccy, profitCenter, seqNo and company. Reusing one
        // StringBuilder works because the sequential stream builds each key and turns it into a
        // string before the next key starts. dealOneMulGlAcct builds the same key from the
        // multi-layer account, so only GL rows in that account's currency are combined.
        Map<String, List<GlAcct>> glAcctMap = glAcctLists.stream().collect(Collectors.groupingBy(e -> {
            //branch,glCode,ccy,profitCenter,seqNo,company 汇总,最终币种下的数据
            sb.setLength(0);
            return  sb.append(e.getBranch())
                    .append(e.getGlCode())
                    .append(e.getCcy())
                    .append(e.getProfitCenter())
                    .append(e.getSeqNo())
                    .append(e.getCompany())
                    .toString();
        }, Collectors.toList()));


        for (MulGlAcct mulGlAcct : mulGlAcctLists) {
            // Each multi-layer glCode is expected to be in acSubjectMap; subjects whose item
            // segregation is "NI" get no revaluation.
            if (acSubjectMap.get(mulGlAcct.getGlCode()).getItemSegregation().equals("NI")) {
                continue;
            }
            //根据上面取出的数据，循环按照branch,glCode,ccy,profitCenter,seqNo,company 汇总金额,并查出总账对这些数据的币种
            GlAcct glBalAcct = dealOneMulGlAcct(glBusinessUnit,mulGlAcct,glAcctMap,glSystem);
            //判断是否生成期末调整分录
            if (BusiUtil.isNotNull(glBalAcct) && BusiUtil.isNotNull(glBalAcct.getActualBal())){
                // The converted GL total is compared with the multi-layer account's own actual
                // balance.
                genMuRevalPost(glBalAcct,mulGlAcct.getActualBal(),glBusinessUnit,glSystem,acSubjectMap,finalGlPostLists);
            }
        }

    }

    /**
     * Returns one GlAcct in the unit's base currency whose actual balance is the converted sum of
     * the matching GL group, or null when no group matches.
     */
    private GlAcct dealOneMulGlAcct(GlBusinessUnit glBusinessUnit, MulGlAcct mulGlAcct,  Map<String, List<GlAcct>> glAcctMap, GlSystem glSystem){
        StringBuilder sb = new StringBuilder();
        String key = sb.append(mulGlAcct.getBranch())
                .append(mulGlAcct.getGlCode())
                .append(mulGlAcct.getCcy())
                .append(mulGlAcct.getProfitCenter())
                .append(mulGlAcct.getSeqNo())
                .append(mulGlAcct.getCompany())
                .toString();
        GlAcct glBalAcct = new GlAcct();
        BigDecimal totalBal = BigDecimal.ZERO;
        List<GlAcct> glAcctLists = glAcctMap.get(key);
        if (BusiUtil.isNull(glAcctLists)) {
            // A null result makes dealOneBusinessUnit skip this account.
            return null;
        }

        for(GlAcct glAcct :glAcctLists){
            String ccy = glAcct.getCcy();
            BigDecimal actualBal = glAcct.getActualBal();
            BigDecimal exchangeBal = actualBal;
            //业务单元的期末调整汇率类型(revalueRateType)
            String revalueRateType = glBusinessUnit.getRevalueRateType();
            // Only rows whose currency differs from the unit's base currency are converted; other
            // rows are added at face value.
            if (BusiUtil.isNotEquals(ccy,glBusinessUnit.getBaseCcy())){
                BigDecimal rate;
                // A CNY base uses the rate to CNY; any other base passes the base currency to
                // getToUSDRate. Both use the unit's revalue rate type and the run date.
                if (BusiUtil.isEquals(glBusinessUnit.getBaseCcy(), "CNY")) {
                    //获取外币兑人民币汇率
                    rate = glStor.getToCNYRate(glAcct.getCcy(), glAcct.getBranch(), revalueRateType, glSystem.getRunDate());
                } else {
                    //获取外币兑美元的汇率
                    rate = glStor.getToUSDRate(glAcct.getCcy(), glBusinessUnit.getBaseCcy(), glAcct.getBranch(), revalueRateType, glSystem.getRunDate());
                }
                // Each row is rounded half-up to 2 decimals before summing; for example, 10.05 at
                // a rate of 7.1234 gives 71.59017, stored as 71.59.
                exchangeBal = actualBal.multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            //对汇率计算后数据进行汇总
            totalBal = totalBal.add(exchangeBal);

            // These fields are set again on every pass. Branch, glCode, seqNo, profitCenter and
            // company are the same across a group because of the key, but clientNo ends up coming
            // from the last row.
            glBalAcct.setCcy(glBusinessUnit.getBaseCcy());
            glBalAcct.setBranch(glAcct.getBranch());
            glBalAcct.setGlCode(glAcct.getGlCode());
            glBalAcct.setSeqNo(glAcct.getSeqNo());
            glBalAcct.setProfitCenter(glAcct.getProfitCenter());
            glBalAcct.setCompany(glAcct.getCompany());
            glBalAcct.setClientNo(glAcct.getClientNo());
            glBalAcct.setGroupClient(mulGlAcct.getGroupClient());
            glBalAcct.setActualBal(totalBal);
        }

        return glBalAcct;
    }

    private void genMuRevalPost(GlAcct glBalAcct,BigDecimal mulActualBal,  GlBusinessUnit glBusinessUnit, GlSystem glSystem, Map<String, GlSubject> acSubjectMap,List<MulGlPostGroup> finalGlPostLists){
        if (BusiUtil.isNull(glBalAcct)){
            return ;
        }
        //计算重估余额调整金额
        BigDecimal revalBal = glBalAcct.getActualBal().subtract(mulActualBal);
        // A zero difference produces no entries.
        if (revalBal.compareTo(BigDecimal.ZERO) == 0){
            return ;
        }
        //判断会计科目是表内还是表外
        String diffGlCode = glSystem.getReduceDiffCode();
        // The offsetting entry uses reduceDiffCode by default, and reduceDiffOffCode when the
        // subject's bspl type is "C" or "M".
        if (BusiUtil.isIn(acSubjectMap.get(glBalAcct.getGlCode()).getBsplType(),new String[]{"C","M"})){
            diffGlCode = glSystem.getReduceDiffOffCode();
        }

        String balanceWay = null;
        // Zero has already returned above, so in practice a positive difference is a debit and a
        // negative one a credit.
        if (revalBal.compareTo(BigDecimal.ZERO) >= 0){
            balanceWay = "D";
        }else {
            balanceWay = "C";
        }
        
        MulGlPostGroup mulGlPostGroup = new MulGlPostGroup();
        mulGlPostGroup.setBranch(glBalAcct.getBranch());
        mulGlPostGroup.setBusinessUnit(glBusinessUnit.getBusinessUnit());
        mulGlPostGroup.setProfitCenter(glBalAcct.getProfitCenter());
        mulGlPostGroup.setCompany(glBalAcct.getCompany());
        mulGlPostGroup.setPeriodNo(glSystem.getPeriodNo());
        mulGlPostGroup.setGroupClient(glBalAcct.getGroupClient());
        mulGlPostGroup.setCcy(glBalAcct.getCcy());
        mulGlPostGroup.setStatus("O");
        mulGlPostGroup.setSeqNo(glBalAcct.getSeqNo());
        // The transaction date is derived with DateUtils.getLastDay from the system's next run
        // date.
        mulGlPostGroup.setTranDate(DateUtils.getLastDay(glSystem.getNextRunDate()));
        mulGlPostGroup.setDataFlag("GEN");
        mulGlPostGroup.setGlCode(glBalAcct.getGlCode());


        MulGlPostGroup mulGlPostGroupCtrl = new MulGlPostGroup();

        if (BusiUtil.isEquals(balanceWay, "D")){
            //复制分录的公共属性
            BeanUtil.copy(mulGlPostGroup, mulGlPostGroupCtrl);
            mulGlPostGroup.setAmount(BusiUtil.nvl(revalBal.abs(), BigDecimal.ZERO));
            mulGlPostGroup.setDrTranAmt(BusiUtil.nvl(revalBal.abs(), BigDecimal.ZERO));
            mulGlPostGroup.setCrTranAmt(BigDecimal.ZERO);

            // For a difference of 12.34: the main entry has amount 12.34 and a debit of 12.34, and
            // the offsetting entry has amount -12.34 and a credit of 12.34.
            mulGlPostGroupCtrl.setAmount((BigDecimal)BusiUtil.nvl(revalBal.negate(), BigDecimal.ZERO));
            mulGlPostGroupCtrl.setCrTranAmt((BigDecimal)BusiUtil.nvl(revalBal.abs(), BigDecimal.ZERO));
            mulGlPostGroupCtrl.setDrTranAmt(BigDecimal.ZERO);
        }else {
            BeanUtil.copy(mulGlPostGroup, mulGlPostGroupCtrl);
            // For a difference of -12.34: the main entry has amount -12.34 and a credit of 12.34,
            // and the offsetting entry has amount 12.34 and a debit of 12.34.
            mulGlPostGroup.setAmount((BigDecimal)BusiUtil.nvl(revalBal, BigDecimal.ZERO));
            mulGlPostGroup.setDrTranAmt(BigDecimal.ZERO);
            mulGlPostGroup.setCrTranAmt((BigDecimal)BusiUtil.nvl(revalBal.abs(), BigDecimal.ZERO));

            mulGlPostGroupCtrl.setAmount((BigDecimal)BusiUtil.nvl(revalBal.abs(), BigDecimal.ZERO));
            mulGlPostGroupCtrl.setCrTranAmt(BigDecimal.ZERO);
            mulGlPostGroupCtrl.setDrTranAmt((BigDecimal)BusiUtil.nvl(revalBal.abs(), BigDecimal.ZERO));
        }

        // The offsetting entry is booked to the difference GL code chosen above, not to the
        // revalued account.
        mulGlPostGroupCtrl.setGlCode(diffGlCode);
        // Both entries are added together, so each pair balances.
        finalGlPostLists.add(mulGlPostGroup);
        finalGlPostLists.add(mulGlPostGroupCtrl);
    }

}
