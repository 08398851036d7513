// Stand-in for the maker's batch engine: the common type of every step bean.
package com.dalnovex.comet.batch.api;

public interface IStep {
}
