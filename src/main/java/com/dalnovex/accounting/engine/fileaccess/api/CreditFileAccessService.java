package com.dalnovex.accounting.engine.fileaccess.api;

import com.dalnovex.accounting.dbmodel.GlCreditSource;

import java.util.List;

/**
 * 免税信贷明细文件接入
 */
public interface CreditFileAccessService {

    /**
     * 交换区中可导入的该类明细文件
     *
     * @param fileType 文件类型
     * @return 文件路径
     */
    List<String> remoteFiles(String fileType);

    /**
     * 下载文件到本地目录(为空时为本机文件根目录下的系统目录)
     */
    void loadFile(String localDir, String remoteFile);

    /**
     * 读已下载文件的一页：自offset行起pageSize行
     */
    List<GlCreditSource> analyseFile(String remoteFile, int offset, int pageSize);

    /**
     * 登记文件的行
     */
    void businessDeal(List<GlCreditSource> rows);
}
