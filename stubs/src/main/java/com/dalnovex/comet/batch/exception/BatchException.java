// Stand-in for the maker's batch engine: a failed batch step.
package com.dalnovex.comet.batch.exception;

public class BatchException extends RuntimeException {

    public BatchException(String message) {
        super(message);
    }

    public BatchException(Throwable cause) {
        super(cause);
    }
}
