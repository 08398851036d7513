// Stand-in for the maker's batch engine: the batch profile of the run. Its namespace is the MyBatis
// namespace that steps put before their statement ids; it is taken from the system property
// comet.batch.namespace and is null when none is set, so that steps fall back to their row class.
package com.dalnovex.comet.batch;

public final class BatchProfile {

    public static final String NAMESPACE_PROPERTY = "comet.batch.namespace";

    private BatchProfile() {
    }

    /** The batch namespace configured for the run, or null when none is. */
    public static String getNamespace() {
        String namespace = System.getProperty(NAMESPACE_PROPERTY);
        return namespace == null || namespace.isEmpty() ? null : namespace;
    }
}
