package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAcct;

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
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCode", glCode);
        return selectOne("selectAcctWithSystem", param);
    }

    /**
     * 账户要素下科目列表的借贷余额合计
     */
    public GlAcct sumDrCrByGlCodes(String branch, String ccy, String clientNo, String profitCenter, String seqNo, String groupClient, String systemId, String company, List<String> glCodes) {
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCodes", glCodes);
        return selectOne("sumDrCrByGlCodes", param);
    }

    /**
     * 按总账账号查账户
     */
    public GlAcct selectByAcctNo(String glAcctNo) {
        GlAcct glAcct = new GlAcct();
        glAcct.setGlAcctNo(glAcctNo);
        return selectOne(glAcct);
    }

    /**
     * 科目的账户汇总(账户数、余额合计)；科目无账户时为空
     */
    public Map<String, Object> selectByGlCode(String glCode) {
        return selectOne("selectByGlCode", glCode);
    }

    /**
     * 年末：全部账户的月、年累计积数、天数与余额及累计积数、天数置为样例的值
     */
    public int updateYrAcct(GlAcct glAcct) {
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
     * 损益类(表内外类型I、E)科目的账户
     */
    public List<GlAcct> selectAcctsIEGl() {
        return selectList("selectAcctsIEGl");
    }

    /**
     * 损益类科目的账户余额按机构、币种汇总
     */
    public List<GlAcct> selectAcctsIEByOrgAndCcy() {
        return selectList("selectAcctsIEByOrgAndCcy");
    }
}
