package com.dalnovex.accounting.util;

/**
 * 参数表达式处理
 */
public final class OrgaParamUnit {

    private OrgaParamUnit() {
    }

    /**
     * 规整条件表达式：去掉空白，如 "tranType = INT & amtType = ACR" 为 "tranType=INT&amtType=ACR"；null为空串
     */
    public static String dealExp(String exp) {
        return exp == null ? "" : exp.replaceAll("\\s+", "");
    }
}
