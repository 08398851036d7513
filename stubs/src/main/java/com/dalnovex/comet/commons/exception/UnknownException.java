// Stand-in for the maker's common library: an unexpected failure.
package com.dalnovex.comet.commons.exception;

public class UnknownException extends RuntimeException {

    public UnknownException(String message, Throwable cause) {
        super(message, cause);
    }
}
