// Stand-in for the maker's framework: its operations auto-configuration. The application excludes it;
// it is registered in spring.factories so that the exclusion names a real auto-configuration.
package com.dalnovex.comet.boot.autoconfigure.devops;

import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class DevopsAutoConfiguration {
}
