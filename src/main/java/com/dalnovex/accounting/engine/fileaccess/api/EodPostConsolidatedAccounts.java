package com.dalnovex.accounting.engine.fileaccess.api;

import java.util.List;

/**
 * 日终会计分录文件的账账核对与并账结果登记
 */
public interface EodPostConsolidatedAccounts {

    /**
     * 机构的账账核对：来源系统发生额汇总文件所记(bs_eod_post_sum_source)与接入的会计分录明细按币种、科目汇总的借贷发生额
     * (记入bs_eod_post_mult_sum)相比，不符的记入bs_eod_post_sum_error；重核时先删该机构会计日期的结果
     *
     * @param branch   机构
     * @param systemId 来源系统
     */
    void amountCheck(String branch, String systemId);

    /**
     * 登记来源系统会计日期这些类文件的并账结果：失败时登记结束标志为E并记失败原因；成功时已接入(结束标志Y)的登记为结束(I)
     *
     * @param fileTypeList 文件类型
     * @param systemId     来源系统
     * @param isError      是否失败
     * @param errorDesc    失败原因
     */
    void updFileCheck(List<String> fileTypeList, String systemId, boolean isError, String errorDesc);
}
