package com.dalnovex.accounting.engine.fileaccess.api;

import com.dalnovex.accounting.dbmodel.BsGlPostSource;

import java.util.List;

/**
 * 日终会计分录明细文件(EOD_POST)接入：来源系统的会计分录记为原始分录(bs_gl_post_source)
 */
public interface BsGlPostFileAccessService {

    /**
     * 会计日期核对相符、未接入的该类文件(交换区路径)
     *
     * @param fileType 文件类型
     * @param systemId 来源系统，为空不限
     */
    List<String> remoteFiles(String fileType, String systemId);

    /**
     * 文件下载到本地目录
     *
     * @param localDir   本地目录，为空时为本机文件根目录下的来源系统目录(analyseFile读取的位置)
     * @param remoteFile 交换区文件
     */
    void loadFile(String localDir, String remoteFile);

    /**
     * 读已下载文件的一页：自offset行起pageSize行；读完(空页)时该系统该类文件的登记为已接入
     */
    List<BsGlPostSource> analyseFile(String remoteFile, int offset, int pageSize);

    /**
     * 登记原始分录，未给入账日期的记会计日期
     */
    void insertSource(List<BsGlPostSource> rows);
}
