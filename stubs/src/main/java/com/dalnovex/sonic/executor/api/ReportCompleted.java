// Stand-in for the scheduler's executor SDK: what an executor reports when a segment is done.
package com.dalnovex.sonic.executor.api;

public interface ReportCompleted {
}
