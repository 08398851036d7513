package com.dalnovex.accounting.util;

import java.io.File;

/**
 * 文件服务：从文件交换区下载文件，查看本地文件
 */
public interface FileSystemService {

    /**
     * 下载文件到本地目录，失败抛出异常
     */
    File isDownloadFile(String file, String localDir, String systemId);

    /**
     * 本地是否已有该文件
     */
    boolean isLocalFileExist(String localFile);
}
