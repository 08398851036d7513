/*
 * Builds one line from an exception chain, listing each throwable's class name and message from
 * the outermost inward, joined by "; caused by ".
 */
package com.dalnovex.accounting.util;

/**
 * 异常信息整理
 */
public final class ErrorUtil {

    private ErrorUtil() {
    }

    /**
     * 异常类名与信息，逐层附上原因
     */
    public static String formatExceptionMessage(Throwable e) {
        StringBuilder sb = new StringBuilder();
        // The walk stops when a throwable names itself as its own cause.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (sb.length() > 0) {
                sb.append("; caused by ");
            }
            sb.append(t.getClass().getName()).append(": ").append(t.getMessage());
        }
        return sb.toString();
    }
}
