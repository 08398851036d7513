package com.dalnovex.accounting.engine.fileaccess.api;

import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;

import java.util.List;
import java.util.Map;

/**
 * 科目总账核对文件接入：来源系统报送的科目余额(文件类型SUBJECT_TOTAL_CHECK)，汇总核对相符(完成标志Y)、
 * 未结束(结束标志N)的明细文件可接入；接入的余额登记来源系统科目余额(bs_subject_balance_source)，文件读完结束标志为I
 */
public interface SubjectTotalCheckFileAccess {

    /**
     * 会计日期可接入的文件(交换区路径)；参数systemId非空时只取该来源系统
     */
    List<String> remoteFiles(Map<String, Object> param);

    /**
     * 文件下载到本地目录localDir；为空时为本地根目录下的来源系统目录
     */
    void loadFile(String localDir, String remoteFile);

    /**
     * 已下载文件第offset行起的pageSize行；读到文件末尾(空页)时该文件登记结束
     */
    List<BsSubjectBalanceSource> analyseFile(String remoteFile, int offset, int pageSize);

    /**
     * 科目余额按会计日期登记
     */
    void businessDeal(List<BsSubjectBalanceSource> rows);
}
