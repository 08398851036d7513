/*
 * Holds string constants shared by the batch jobs: context parameter keys for run dates, currency
 * codes and short status codes, with a private constructor so the class cannot be instantiated.
 */
package com.dalnovex.accounting.job.contest;

public final class GlBatchConstant {

    public static final String LAST_RUNDATE = "lastRunDate";
    public static final String RUNDATE = "runDate";
    public static final String YESTERDAY = "yesterday";
    public static final String NEXT_RUNDATE = "nextRunDate";
    public static final String CNY = "CNY";
    public static final String USD = "USD";
    /**
     * Used by the check-file export step as the header status that selects which references are
     * exported.
     */
    public static final String C = "C";
    public static final String M = "M";
    public static final String CBT = "CBT";

    private GlBatchConstant() {

    }
    
}
