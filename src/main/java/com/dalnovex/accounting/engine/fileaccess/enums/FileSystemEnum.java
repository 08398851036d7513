package com.dalnovex.accounting.engine.fileaccess.enums;

/**
 * 文件交换的对方系统
 */
public enum FileSystemEnum {

    /**
     * 数据仓库
     */
    EDW("EDW", "数据仓库"),

    /**
     * 核心系统
     */
    CBS("CBS", "核心系统");

    private final String code;
    private final String desc;

    FileSystemEnum(String code, String desc) {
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
