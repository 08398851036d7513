// Stand-in for the maker's batch engine: the answer to an ExeInput.
package com.dalnovex.comet.batch.service.model;

import com.dalnovex.comet.batch.model.JobExeResult;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExeOutput {

    private String stepName;
    private String exeId;
    private JobExeResult result;
}
