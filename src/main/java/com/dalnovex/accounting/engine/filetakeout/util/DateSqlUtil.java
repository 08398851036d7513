/*
 * Turns an unload condition into SQL text by replacing every *DATE* with the given date quoted in
 * yyyy-MM-dd form.
 */
package com.dalnovex.accounting.engine.filetakeout.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * 卸数条件中的日期处理
 */
@Component
public class DateSqlUtil {

    /**
     * 卸数条件中的日期占位符*DATE*换为日期字面量，如 "TRAN_DATE = *DATE*" 为 "TRAN_DATE = '2026-12-16'"
     */
    public String mergerSql(String conditionCol, Date date) {
        // A new SimpleDateFormat is made per call because that class is not thread-safe to share.
        return conditionCol.replace("*DATE*", "'" + new SimpleDateFormat("yyyy-MM-dd").format(date) + "'");
    }
}
