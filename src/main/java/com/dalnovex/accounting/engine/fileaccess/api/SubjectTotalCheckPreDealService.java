package com.dalnovex.accounting.engine.fileaccess.api;

import java.util.Date;
import java.util.List;

/**
 * 合计余额表对账文件重新解析前的数据清理
 */
public interface SubjectTotalCheckPreDealService {

    /**
     * 删除来源系统该日解析出的科目余额(bs_subject_balance_source)
     */
    void deleteSource(Date runDate, List<String> systemList);

    /**
     * 删除来源系统该日的对账错误(bs_subject_balance_error)
     */
    void deleteError(Date runDate, List<String> systemList);

    /**
     * 删除来源系统该日汇总后的科目余额(bs_subject_balance_sum)
     */
    void deleteBalance(Date runDate, List<String> systemList);

    /**
     * 删除该日全部系统的对账结果(bs_subject_balance_check)
     */
    void deleteCheck(Date runDate);
}
