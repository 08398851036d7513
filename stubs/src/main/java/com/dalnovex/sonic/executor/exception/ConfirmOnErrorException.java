// Stand-in for the scheduler's executor SDK: a segment that waits for a person's confirmation before it is run again.
package com.dalnovex.sonic.executor.exception;

public class ConfirmOnErrorException extends RuntimeException {

    public ConfirmOnErrorException(Throwable cause) {
        super(cause);
    }
}
