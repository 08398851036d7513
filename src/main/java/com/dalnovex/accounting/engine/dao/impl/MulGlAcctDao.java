/*
 * Spring repository for multi-level ledger accounts (MulGlAcct). It sums debit and credit balances
 * over a list of subject codes, looks up one account by its key elements, and lists accounts for
 * revaluation across branches. Each method copies its arguments into a fresh HashMap under fixed
 * key names for a named statement. Because every key element is a String, argument order is not
 * checked by the compiler.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlAcct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlAcct数据处理类
 */
@Repository
public class MulGlAcctDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 多层账账户要素下科目列表的借贷余额合计
     */
    public MulGlAcct mulDrCrByGlCodes(String branch, String businessUnit, String glCode, String profitCenter, String company, String groupClient, String seqNo, List<String> glCodes) {
        // Parameter order is branch, businessUnit, glCode, profitCenter, company, groupClient,
        // seqNo, then the code list. Swapping two Strings compiles but puts values under the wrong
        // keys.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("businessUnit", businessUnit);
        param.put("glCode", glCode);
        param.put("profitCenter", profitCenter);
        param.put("company", company);
        param.put("groupClient", groupClient);
        param.put("seqNo", seqNo);
        // The glCodes list is put into the map as one value; expanding it is up to the statement.
        param.put("glCodes", glCodes);
        // A single aggregate row is expected, carried back as a MulGlAcct.
        return selectOne("mulDrCrByGlCodes", param);
    }

    /**
     * 按多层账账户要素(机构、科目、序号、利润中心、法人、业务单元)查账户；多层账账户不分客户
     */
    public MulGlAcct selectMulGlAcct(String branch, String glCode, String seqNo, String profitCenter, String company, String businessUnit, String clientNo) {
        // This method orders its arguments differently from mulDrCrByGlCodes: glCode and seqNo
        // come second and third, and businessUnit comes sixth.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("glCode", glCode);
        param.put("seqNo", seqNo);
        param.put("profitCenter", profitCenter);
        param.put("company", company);
        param.put("businessUnit", businessUnit);
        // clientNo is still put into the map, so the statement receives it even though the method
        // comment says these accounts are not split by client.
        param.put("clientNo", clientNo);
        return selectOne("selectMulGlAcct", param);
    }

    /**
     * 业务单元在机构列表下的多层账账户(不含折算差异科目)
     */
    public List<MulGlAcct> getMulAcctForMuGlReval(String reduceDiffCode, String reduceDiffOffCode, String businessUnit, List<String> branchList) {
        // The two difference codes name the subjects the statement leaves out, and branchList
        // limits the branches it covers.
        Map<String, Object> param = new HashMap<>();
        param.put("reduceDiffCode", reduceDiffCode);
        param.put("reduceDiffOffCode", reduceDiffOffCode);
        param.put("businessUnit", businessUnit);
        param.put("branchList", branchList);
        return selectList("getMulAcctForMuGlReval", param);
    }
}
