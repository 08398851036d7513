package com.dalnovex.accounting.stateTrans.api;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupHist;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.Map;

/**
 * 年末/切换：多层账分录汇总历史转分币种
 */
public interface GenMulService {

    /**
     * 多层账分录汇总历史转为下一会计日期的多层账分录汇总
     */
    void genMulGroupConvert(StepContext stepContext, List<MulGlPostGroupHist> groupHists);

    /**
     * 总账账户与业务单元多层账账户的余额差额生成多层账分录汇总：业务单元本位币的总账账户，按账户要素与多层账账户
     * (键为机构、科目、序号、法人、币种、客户群、业务单元、利润中心)比较，差额记入mulGlPostGroupList
     */
    void genAcctToMulAcct(GlBusinessUnit businessUnit, GlSystem glSystem, Map<String, GlSubject> acSubjectMap, List<GlAcct> glAcctList,
                          Map<String, MulGlAcct> mulAcctMap, List<MulGlPostGroup> mulGlPostGroupList);
}
