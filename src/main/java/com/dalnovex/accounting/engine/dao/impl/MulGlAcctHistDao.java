package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlAcctHist;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlAcctHist数据处理类
 */
@Repository
public class MulGlAcctHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAcctHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除分段区间(cometStart..cometEnd)内备份日期(runDate)的历史，重跑分段时不重复备份
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        return delete("deleteBeforeSegment", param);
    }

    /**
     * 多层账账户要素下科目列表在备份日期的借贷余额合计
     */
    public MulGlAcctHist sumDrCrByGlCodes(String branch, String profitCenter, String seqNo, String groupClient, String company, Date backupDate, List<String> glCodes) {
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("profitCenter", profitCenter);
        param.put("seqNo", seqNo);
        param.put("groupClient", groupClient);
        param.put("company", company);
        param.put("backupDate", backupDate);
        param.put("glCodes", glCodes);
        return selectOne("sumDrCrByGlCodes", param);
    }
}
