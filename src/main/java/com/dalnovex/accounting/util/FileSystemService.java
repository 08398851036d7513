package com.dalnovex.accounting.util;

import java.io.File;

/**
 * 文件服务：本地与文件交换区之间的文件传送，查看本地文件
 */
public interface FileSystemService {

    /**
     * 上传本地文件到交换区
     *
     * @param remotePath 目标：以分隔符结尾为目录(文件名不变)，否则为文件路径
     * @param localFile  本地文件
     * @param tranCode   文件传输代码
     * @return 上传成功为true
     */
    boolean uploadFile(String remotePath, File localFile, String tranCode);

    /**
     * 下载文件到本地目录，失败抛出异常
     */
    File isDownloadFile(String file, String localDir, String systemId);

    /**
     * 本地是否已有该文件
     */
    boolean isLocalFileExist(String localFile);
}
