/*
 * Defines the intake steps for subject amount files: choose eligible files, download one, read it
 * page by page, store each page, and delete a file's rows before a rerun. analyseFile reads the
 * downloaded copy, so loadFile comes first.
 */
package com.dalnovex.accounting.engine.fileaccess.api;

import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;

import java.util.List;

/**
 * 科目金额文件接入：文件在来源系统的交换区目录中，由文件检查登记(bs_file_check)指明；汇总核对相符(完成标志Y)、
 * 未结束(结束标志N)的明细文件可接入，接入数据登记科目金额接入数据(gl_subject_amount_source)
 */
public interface SubjectAmountFileAccessService {

    /**
     * 会计日期该类明细文件中可接入的文件(交换区路径)，全部来源系统
     */
    List<String> remoteFiles(String fileType);

    /**
     * 同上，systemId非空时只取该来源系统
     */
    List<String> remoteFiles(String fileType, String systemId);

    /**
     * 文件下载到本地目录localDir；为空时为本地根目录下的来源系统目录
     */
    void loadFile(String localDir, String remoteFile);

    /**
     * 已下载文件第offset行起的pageSize行，带上文件的处理流程、接入日期与来源文件
     */
    List<GlSubjectAmountSource> analyseFile(String remoteFile, int offset, int pageSize);

    /**
     * Stores a page from analyseFile into gl_subject_amount_source.
     */
    void insertSource(List<GlSubjectAmountSource> rows);

    /**
     * 删除会计日期从该文件接入的数据
     */
    void deleteSource(String remoteFile);
}
