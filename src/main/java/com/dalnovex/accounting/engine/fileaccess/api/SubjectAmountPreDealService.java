package com.dalnovex.accounting.engine.fileaccess.api;

import java.util.Date;
import java.util.List;

/**
 * 科目金额文件重新接入前的数据清理
 */
public interface SubjectAmountPreDealService {

    /**
     * 删除接入日期各资金代码的科目金额接入数据；fileDealFlag非空时只删该处理流程的
     */
    void deleteSource(Date accessDate, List<String> fundCodes, String fileDealFlag);

    /**
     * 删除接入日期各资金代码的科目金额错误数据；fileDealFlag非空时只删该处理流程的
     */
    void deleteError(Date accessDate, List<String> fundCodes, String fileDealFlag);

    /**
     * 删除入账日期各来源系统摘要为所列之一的入账分录(bs_gl_post)
     */
    void deletePost(Date postDate, List<String> narratives, List<String> systemIds);
}
