package com.dalnovex.accounting.engine.fileaccess.api;

import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;

import java.util.List;
import java.util.Map;

/**
 * 科目金额合并记账
 */
public interface FileAccessConsolidatedAccounts {

    /**
     * 各资金代码的科目金额接入数据逐行转为入账分录(bs_gl_post，来源系统为资金代码，摘要为
     * SUBJECT_AMOUNT_ACCESS_EOD_加处理流程的小写)；方向、机构、科目或金额不合规的行登记科目金额错误数据
     *
     * @param mapData 资金代码到其接入数据
     * @param params  预留参数
     */
    void consolidatedAccounts(Map<String, List<GlSubjectAmountSource>> mapData, Map<String, Object> params);
}
