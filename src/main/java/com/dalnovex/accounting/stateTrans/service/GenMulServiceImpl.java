/*
 * Builds multi-layer posting groups in two ways. genMulGroupConvert copies history rows into new
 * groups under the conversion business unit chosen for each row's currency, then batch inserts
 * them. genAcctToMulAcct compares each base-currency general-ledger account of one business unit
 * with the matching multi-layer account and appends a GEN group to the caller's list for any
 * nonzero difference, writing nothing itself. Both paths set status O and the system period
 * number.
 */
package com.dalnovex.accounting.stateTrans.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupHist;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.stateTrans.api.GenMulService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.math.BigDecimal;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 多层账分录汇总历史转分币种：历史行以原序号重新生成为多层账分录汇总(状态O，data_flag为CONV，期号为系统期号)，
 * 业务单元改为以其币种为记账源币种的折算业务单元(业务类别CBU、折算类型01)；币种无此业务单元的行不转，科目不存在时报错。
 */
@Service
public class GenMulServiceImpl implements GenMulService {

    /** 转分币种生成的标志 */
    public static final String DATA_FLAG_CONV = "CONV";

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;

    @Override
    @SuppressWarnings("unchecked")
    public void genMulGroupConvert(StepContext stepContext, List<MulGlPostGroupHist> groupHists) {
        GlSystem glSystem = (GlSystem) stepContext.getParam("glSystem");
        Map<String, GlSubject> acSubjectMap = (Map<String, GlSubject>) stepContext.getParam("acSubjectMap");
        // ccyUnits maps each currency to the first unit, in the order dealGlBusinessUnit1 returns
        // units, that lists it; putIfAbsent means a later unit listing the same currency is
        // ignored. Example: if units U1 and then U2 both list a currency, rows in it go to U1.
        Map<String, List<String>> unitCcys = acMappingParamInitComponent.dealGlBusinessUnitInfo();
        Map<String, String> ccyUnits = new HashMap<>();
        for (GlBusinessUnit unit : acMappingParamInitComponent.dealGlBusinessUnit1("CBU", "01")) {
            for (String ccy : unitCcys.getOrDefault(unit.getBusinessUnit(), Collections.emptyList())) {
                ccyUnits.putIfAbsent(ccy, unit.getBusinessUnit());
            }
        }
        List<MulGlPostGroup> groups = new ArrayList<>();
        for (MulGlPostGroupHist hist : groupHists) {
            // The subject check comes before the currency check, so an unknown subject throws
            // ENGINE0010 even on a row that would have been skipped, and one such row stops the
            // whole batch before any insert.
            if (!acSubjectMap.containsKey(hist.getGlCode())) {
                throw Exceptions.createException("ENGINE0010", hist.getGlCode());
            }
            String businessUnit = ccyUnits.get(hist.getCcy());
            if (businessUnit == null) {
                continue;
            }
            MulGlPostGroup group = new MulGlPostGroup();
            // Amounts, transaction date and the other same-named fields come from the history row;
            // business unit, period, status and flag are then overwritten.
            BeanUtils.copyProperties(hist, group);
            group.setBusinessUnit(businessUnit);
            group.setPeriodNo(glSystem.getPeriodNo());
            group.setStatus("O");
            group.setDataFlag(DATA_FLAG_CONV);
            groups.add(group);
        }
        if (BusiUtil.isNotNull(groups)) {
            mulGlPostGroupDao.insertAddBatch(groups);
        }
    }

    @Override
    public void genAcctToMulAcct(GlBusinessUnit businessUnit, GlSystem glSystem, Map<String, GlSubject> acSubjectMap, List<GlAcct> glAcctList,
                                 Map<String, MulGlAcct> mulAcctMap, List<MulGlPostGroup> mulGlPostGroupList) {
        for (GlAcct glAcct : glAcctList) {
            // Accounts whose currency is not the unit's base currency, or whose subject is not in
            // acSubjectMap, are skipped.
            if (BusiUtil.isNotEquals(glAcct.getCcy(), businessUnit.getBaseCcy()) || !acSubjectMap.containsKey(glAcct.getGlCode())) {
                continue;
            }
            // The key joins eight elements with no separator, in the order branch, subject,
            // sequence number, company, currency, group client, business unit and profit center.
            // mulAcctMap must be keyed the same way, or every lookup misses and the whole ledger
            // balance becomes the difference.
            String key = glAcct.getBranch() + glAcct.getGlCode() + glAcct.getSeqNo() + glAcct.getCompany() + glAcct.getCcy()
                    + glAcct.getGroupClient() + businessUnit.getBusinessUnit() + glAcct.getProfitCenter();
            MulGlAcct mulGlAcct = mulAcctMap.get(key);
            // A missing multi-layer account counts as a zero balance.
            BigDecimal mulBal = mulGlAcct == null ? BigDecimal.ZERO : BusiUtil.nvl(mulGlAcct.getActualBal(), BigDecimal.ZERO);
            BigDecimal diff = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO).subtract(mulBal);
            // Equal balances produce no group.
            if (diff.signum() == 0) {
                continue;
            }
            MulGlPostGroup group = new MulGlPostGroup();
            group.setBusinessUnit(businessUnit.getBusinessUnit());
            group.setBranch(glAcct.getBranch());
            group.setCcy(glAcct.getCcy());
            group.setGlCode(glAcct.getGlCode());
            group.setClientNo(glAcct.getClientNo());
            group.setSeqNo(glAcct.getSeqNo());
            group.setProfitCenter(glAcct.getProfitCenter());
            group.setCompany(glAcct.getCompany());
            group.setGroupClient(glAcct.getGroupClient());
            group.setPeriodNo(glSystem.getPeriodNo());
            group.setTranDate(DateUtils.getLastDay(glSystem.getNextRunDate()));
            group.setAmount(diff);
            // The difference is placed on one side only. Example: ledger 500 against multi-layer
            // 320 gives difference 180, debit 180 and credit 0; ledger 100 against 250 gives -150,
            // debit 0 and credit 150.
            group.setDrTranAmt(diff.max(BigDecimal.ZERO));
            group.setCrTranAmt(diff.min(BigDecimal.ZERO).negate());
            group.setStatus("O");
            // No index id is set here, so whatever inserts this list must supply one.
            group.setDataFlag("GEN");
            mulGlPostGroupList.add(group);
        }
    }
}
