// Stand-in for the maker's batch engine: a normal (unsegmented) step, run once per step run.
package com.dalnovex.comet.batch;

import com.dalnovex.comet.batch.api.IStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

public abstract class AbstractTStep implements IStep {

    public abstract void exe(NormalStepContext normalStepContext);
}
