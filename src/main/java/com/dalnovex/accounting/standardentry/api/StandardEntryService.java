package com.dalnovex.accounting.standardentry.api;

import java.util.Date;

/**
 * 标准分录信息核对
 */
public interface StandardEntryService {

    /**
     * 核对来源系统在记账日期的分录：同一参考号同一币种借贷相等，科目存在于科目表；
     * 不符的分录登记为核对明细(核对编号SECHECK)，重核时先删除该系统该日的原明细
     *
     * @param postDate 记账日期
     * @param systemId 来源系统，空时核对全部系统
     */
    void checkStandardEntry(Date postDate, String systemId);
}
