// Stand-in for the maker's common library: amount helpers.
package com.dalnovex.comet.commons.utils;

import java.math.BigDecimal;

public final class BigDecimalUtil {

    private BigDecimalUtil() {
    }

    /** The amount, or zero when it is null. */
    public static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
