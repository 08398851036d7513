// Stand-in for the maker's online-batch tracing helper: a new unique trace (operation) id.
package com.dalnovex.comet.batch.online.util;

import java.util.UUID;

public final class TracerUtils {

    private TracerUtils() {
    }

    /** A new unique id, 32 hex characters. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
