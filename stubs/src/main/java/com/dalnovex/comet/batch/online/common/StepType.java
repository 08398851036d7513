// Stand-in for the maker's online batch engine: the settings of an online step, the file layout it parses.
package com.dalnovex.comet.batch.online.common;

import lombok.Data;

@Data
public class StepType {

    private String fileFormat;
}
