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
    CBS("CBS", "核心系统"),

    /**
     * 来源系统CBIB
     */
    CBIB("CBIB", "来源系统CBIB"),

    /**
     * 来源系统CBI
     */
    CBI("CBI", "来源系统CBI"),

    /**
     * 来源系统IFBM
     */
    IFBM("IFBM", "来源系统IFBM"),

    /**
     * 来源系统RLCS
     */
    RLCS("RLCS", "来源系统RLCS"),

    /**
     * 来源系统FMS
     */
    FMS("FMS", "来源系统FMS"),

    /**
     * 来源系统FIN
     */
    FIN("FIN", "来源系统FIN"),

    /**
     * 来源系统STP
     */
    STP("STP", "来源系统STP"),

    /**
     * 来源系统T24
     */
    T24("T24", "来源系统T24");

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
