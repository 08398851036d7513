/*
 * Enum of shared accounting constants; each constant carries a code and a description, read
 * through getters.
 */
package com.dalnovex.accounting.dict;

/**
 * 会计公共常量：上下文参数键等
 */
public enum AcCommonEnum {

    /**
     * 批量上下文中存放系统参数(GlSystem)的键
     */
    SYSTEM("glSystem", "系统参数"),

    /**
     * 总账上传结果文件的文件传输代码
     */
    FILETRANCODE("GL", "文件传输代码");

    /**
     * These fields are final and set once in the constructor, so each constant's code and desc
     * never change.
     */
    private final String code;
    private final String desc;

    AcCommonEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
