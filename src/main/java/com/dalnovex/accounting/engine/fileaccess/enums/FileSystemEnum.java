/*
 * Peer systems in file exchange. Each is coded by its own constant name and has a Chinese label.
 * Some come in pairs noted on the constants: FIN with FMS, CBIB with CBI, and T24 with CBS. The
 * enum stores no link between the members of a pair, so code that needs the pairing has to map it
 * itself.
 */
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
     * 资金管理系统
     */
    FMS("FMS", "资金管理系统"),

    /**
     * 资金系统(与FMS成对)
     */
    FIN("FIN", "资金系统"),

    /**
     * CBI系统
     */
    CBI("CBI", "CBI系统"),

    /**
     * CBIB系统(与CBI成对)
     */
    CBIB("CBIB", "CBIB系统"),

    /**
     * T24核心(与CBS成对)
     */
    T24("T24", "T24核心系统"),

    /**
     * 核心系统
     */
    CBS("CBS", "核心系统"),

    /**
     * VIS系统
     */
    VIS("VIS", "VIS系统"),

    /**
     * 卡系统
     */
    CRK("CRK", "卡系统"),

    /**
     * CST系统
     */
    CST("CST", "CST系统"),

    /**
     * CLM系统(免税销售额)
     */
    CLM("CLM", "CLM系统"),

    /**
     * 来源系统IFBM
     */
    IFBM("IFBM", "来源系统IFBM"),

    /**
     * 来源系统RLCS
     */
    RLCS("RLCS", "来源系统RLCS"),

    /**
     * 来源系统STP
     */
    STP("STP", "来源系统STP");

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
