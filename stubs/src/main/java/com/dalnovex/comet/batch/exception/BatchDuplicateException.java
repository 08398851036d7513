// Stand-in for the maker's batch engine: a segment that met a duplicate key, that is, one already done.
package com.dalnovex.comet.batch.exception;

public class BatchDuplicateException extends BatchException {

    public BatchDuplicateException(Throwable cause) {
        super(cause);
    }
}
