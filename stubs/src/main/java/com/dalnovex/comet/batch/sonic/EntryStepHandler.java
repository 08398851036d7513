// Stand-in for the maker's batch engine: asks the condition bean that the step's exeStepConditionName names whether the
// step runs; a step that names none always runs.
package com.dalnovex.comet.batch.sonic;

import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.holder.SpringContextHolder;
import com.dalnovex.comet.batch.model.RuntimeProperties;

public final class EntryStepHandler {

    private EntryStepHandler() {
    }

    public static boolean isEntryStep(RuntimeProperties runtimeProperties) {
        String conditionName = runtimeProperties.getExeStepConditionName();
        if (conditionName == null || conditionName.isEmpty()) {
            return true;
        }
        Object condition = SpringContextHolder.getBean(conditionName);
        if (!(condition instanceof IEntryStepCondition)) {
            throw new BatchException("no step condition named " + conditionName);
        }
        return ((IEntryStepCondition) condition).isEntryStep(runtimeProperties);
    }
}
