/*
 * Returns the JVM user.dir property, the process start directory that relative paths resolve
 * against.
 */
package com.dalnovex.accounting.util.file;

/**
 * 文件路径工具
 */
public final class FileTranCodeUtil {

    private FileTranCodeUtil() {
    }

    /**
     * 程序的工作目录，相对路径以其为根
     */
    public static String getUserPath() {
        return System.getProperty("user.dir");
    }
}
