// Stand-in for the maker's batch engine: its settings under comet.batch.
package com.dalnovex.comet.boot.autoconfigure.batch.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "comet.batch")
public class BatchProperties {

    /** The engine that runs the steps; "comet" is this one. */
    private String engineType = "comet";
}
