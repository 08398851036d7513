// Stand-in for the maker's batch engine: a step that must be confirmed by hand before it runs.
package com.dalnovex.comet.batch.exception;

public class CheckExecutableException extends RuntimeException {

    public CheckExecutableException(String message) {
        super(message);
    }
}
