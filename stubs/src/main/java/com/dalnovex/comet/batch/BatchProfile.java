// Stand-in for the maker's batch engine: the configured global SQL namespace of the segment and page
// statements, taken from the system property comet.batch.namespace; null when it is not set, and the
// steps then use their row type's class name.
package com.dalnovex.comet.batch;

public final class BatchProfile {

    public static final String NAMESPACE_PROPERTY = "comet.batch.namespace";

    private BatchProfile() {
    }

    public static String getNamespace() {
        return System.getProperty(NAMESPACE_PROPERTY);
    }
}
