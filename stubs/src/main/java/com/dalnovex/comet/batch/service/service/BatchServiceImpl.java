// Stand-in for the maker's batch engine: the engine's remote "run a step" service. The program runs steps remotely through
// its own BatchServiceNew and names this class only for its logger.
package com.dalnovex.comet.batch.service.service;

public class BatchServiceImpl {
}
