/*
 * Reads and updates general-ledger accounts through statement ids in the GlAcct mapping. Most
 * methods pack their arguments into one parameter map for an inherited select or update helper.
 * Lookups by account elements build that map through the inherited acctKeys helper and then add a
 * subject code or code list, so single-account lookups and debit/credit sums share the same
 * eight-element key. The other methods serve posting updates, the year-end reset, revaluation and
 * tax reporting by branch and subject.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.tax.Entity.TaxBranchEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcct数据处理类
 */
@Repository
public class GlAcctDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 设置账户的手工记账、透支许可：按机构和科目(branch、glCode)或按账号(acctNo)
     */
    public int updateAcctManual(Map<String, Object> param) {
        // The map is forwarded untouched, so the caller owns the key names and must use the ones
        // the statement reads.
        return update("updateAcctManual", param);
    }

    /**
     * 机构、科目下对方机构(客户号)的账户
     */
    public List<GlAcct> selectGlAcctList(String glCode, String branch, String clientNo) {
        Map<String, Object> param = new HashMap<>();
        param.put("glCode", glCode);
        param.put("branch", branch);
        param.put("clientNo", clientNo);
        return selectList("selectGlAcctList", param);
    }

    /**
     * 按账户要素查账户
     */
    public GlAcct selectAcctWithSystem(String branch, String ccy, String clientNo, String glCode, String profitCenter, String seqNo, String company, String groupClient, String systemId) {
        // acctKeys receives the elements in its own order (branch, ccy, clientNo, profitCenter,
        // seqNo, groupClient, systemId, company), which differs from this signature. glCode is not
        // among the acctKeys arguments, so it is put into the map separately.
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCode", glCode);
        return selectOne("selectAcctWithSystem", param);
    }

    /**
     * 账户要素下科目列表的借贷余额合计
     */
    public GlAcct sumDrCrByGlCodes(String branch, String ccy, String clientNo, String profitCenter, String seqNo, String groupClient, String systemId, String company, List<String> glCodes) {
        // Uses the same acctKeys map as selectAcctWithSystem but adds a code list under glCodes
        // instead of a single glCode. The result is one aggregate row.
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCodes", glCodes);
        return selectOne("sumDrCrByGlCodes", param);
    }

    /**
     * 按总账账号查账户
     */
    public GlAcct selectByAcctNo(String glAcctNo) {
        // Builds an example entity with only the account number set and hands it to the
        // example-based selectOne, so no named statement is involved and all other fields stay
        // unset.
        GlAcct glAcct = new GlAcct();
        glAcct.setGlAcctNo(glAcctNo);
        return selectOne(glAcct);
    }

    /**
     * 科目的账户汇总(账户数、余额合计)；科目无账户时为空
     */
    public Map<String, Object> selectByGlCode(String glCode) {
        // Comes back as a column map, not a GlAcct. Callers read the aggregate columns by name and
        // must handle null when the subject has no account.
        return selectOne("selectByGlCode", glCode);
    }

    /**
     * 年末：全部账户的月、年累计积数、天数与余额及累计积数、天数置为样例的值
     */
    public int updateYrAcct(GlAcct glAcct) {
        // The passed GlAcct is a template of values applied to all accounts, not a key, so every
        // field the statement copies must be set before calling.
        return update("updateYrAcct", glAcct);
    }

    /**
     * 科目(及序号)下账户的余额合计；科目无账户时为空
     */
    public GlAcct getAcctSumRetainEarnings(String glCode, String seqNo) {
        Map<String, Object> param = new HashMap<>();
        param.put("glCode", glCode);
        param.put("seqNo", seqNo);
        return selectOne("getAcctSumRetainEarnings", param);
    }

    /**
     * 记账后更新账户的余额、状态与日期
     */
    public int updateGlAcct(GlAcct glAcct) {
        return update("updateGlAcct", glAcct);
    }

    /**
     * 损益类科目(科目类型I、E)有余额的账户
     */
    public List<GlAcct> selectAcctsIEGl() {
        return selectList("selectAcctsIEGl");
    }

    /**
     * 机构列表下源币种的账户(不含折算差异科目)，多层账重估用
     */
    public List<GlAcct> getAcctForMuGlReval(String reduceDiffCode, String reduceDiffOffCode, List<String> ccyList, List<String> branchList) {
        // The two difference codes name the subjects to leave out. ccyList and branchList restrict
        // the result to those currencies and branches.
        Map<String, Object> param = new HashMap<>();
        param.put("reduceDiffCode", reduceDiffCode);
        param.put("reduceDiffOffCode", reduceDiffOffCode);
        param.put("ccyList", ccyList);
        param.put("branchList", branchList);
        return selectList("getAcctForMuGlReval", param);
    }

    /**
     * 机构科目下的外币账户，排除给定来源系统
     */
    public List<GlAcct> getGlAcctOneByOne(String glCode, String branch, String nonSystemId) {
        Map<String, Object> param = new HashMap<>();
        param.put("glCode", glCode);
        param.put("branch", branch);
        param.put("nonSystemId", nonSystemId);
        return selectList("getGlAcctOneByOne", param);
    }

    /**
     * 按账户要素查账户，客户号为空时不作条件
     */
    public GlAcct selectGlAcct(String branch, String ccy, String clientNo, String glCode, String profitCenter, String seqNo,
                               String systemId, String groupClient, String company) {
        // The argument order here is (systemId, groupClient, company), unlike
        // selectAcctWithSystem's (company, groupClient, systemId). Both are reordered into the
        // acctKeys order, so swapped string arguments at a call site still compile but query the
        // wrong account.
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCode", glCode);
        return selectOne("selectGlAcct", param);
    }

    /**
     * 机构科目下账户的来源系统与客户群，排除给定来源系统
     */
    public List<GlAcct> selectSysGroupClientBySubAndBranch(String branch, String glCode, String nonSystemId) {
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("glCode", glCode);
        param.put("nonSystemId", nonSystemId);
        return selectList("selectSysGroupClientBySubAndBranch", param);
    }

    /**
     * 机构科目下来源系统、客户群的账户按币种、法人汇总余额
     */
    public List<GlAcct> getGlAcctBySum(String glCode, String branch, String systemId, String groupClient) {
        // Returns one GlAcct per currency and company group, whose balance fields hold sums rather
        // than a single account's values.
        Map<String, Object> param = new HashMap<>();
        param.put("glCode", glCode);
        param.put("branch", branch);
        param.put("systemId", systemId);
        param.put("groupClient", groupClient);
        return selectList("getGlAcctBySum", param);
    }

    /**
     * 科目下有余额的外币账户
     */
    public List<GlAcct> selectTaxListsInfoByGlCode(String glCode) {
        // Gives the same result shape as selectTaxListsInfo, but for one subject passed directly
        // instead of the subjects taken from the tax rate definitions.
        return selectList("selectTaxListsInfoByGlCode", glCode);
    }

    /**
     * 税率定义所列税金科目下有余额的外币账户
     */
    public List<GlAcct> selectTaxListsInfo() {
        return selectList("selectTaxListsInfo");
    }

    /**
     * 申报机构(及以之为申报机构的机构)在科目列表下的余额，按科目汇总
     */
    public List<GlAcct> targetBranchAcctSumByBranch(List<TaxBranchEntity> taxBranchList, List<GlSubject> subjectList) {
        // branchList holds TaxBranchEntity objects rather than branch codes, and subjectList holds
        // GlSubject objects, so the statement reads fields from each element.
        Map<String, Object> param = new HashMap<>();
        param.put("branchList", taxBranchList);
        param.put("subjectList", subjectList);
        return selectList("targetBranchAcctSumByBranch", param);
    }

    /**
     * 申报机构(及以之为申报机构的机构)在科目下的余额合计AMT
     */
    public Map<String, Object> simpTaxAcctSum(List<TaxBranchEntity> taxBranchList, String glCode) {
        // Passes the same entity list under branchList as targetBranchAcctSumByBranch does, but
        // for a single glCode, and the total comes back in a column map.
        Map<String, Object> param = new HashMap<>();
        param.put("branchList", taxBranchList);
        param.put("glCode", glCode);
        return selectOne("simpTaxAcctSum", param);
    }

    /**
     * 损益类科目的账户余额按机构、币种汇总
     */
    public List<GlAcct> selectAcctsIEByOrgAndCcy() {
        return selectList("selectAcctsIEByOrgAndCcy");
    }
}
