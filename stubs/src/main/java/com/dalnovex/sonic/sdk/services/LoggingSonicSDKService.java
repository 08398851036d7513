// Stand-in for the scheduler's client SDK: the scheduler is not rebuilt, so each request is only
// logged and kept in the order it came (the last 1000), for whoever wants to see what was asked.
// Registered under the bean names the program injects it by: httpClientSonicSDKService, sonicSDKService.
package com.dalnovex.sonic.sdk.services;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingSonicSDKService implements ISonicSDKService {

    private static final Logger log = LoggerFactory.getLogger(LoggingSonicSDKService.class);
    private static final int KEPT = 1000;

    private final LinkedList<String> requests = new LinkedList<>();

    @Override
    public void startJob(String jobId, String operationId, Map<String, String> attrParam) {
        record("startJob " + jobId + " " + operationId + " " + (attrParam == null ? "{}" : new TreeMap<>(attrParam)));
    }

    @Override
    public void startTimerJob(String jobId) {
        record("startTimerJob " + jobId);
    }

    @Override
    public void stopTimerJob(String jobId) {
        record("stopTimerJob " + jobId);
    }

    /** The requests so far, oldest first, as "call jobId ...". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void record(String request) {
        log.info("scheduler asked: {}", request);
        requests.addLast(request);
        if (requests.size() > KEPT) {
            requests.removeFirst();
        }
    }
}
