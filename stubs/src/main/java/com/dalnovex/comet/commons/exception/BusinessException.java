// Stand-in for the maker's common library: a broken business rule.
package com.dalnovex.comet.commons.exception;

public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
