// Stand-in for the maker's framework: its DAO auto-configuration. The application excludes it and
// configures the DAO beans itself (GlDaoSupportConfiguration); it is registered in spring.factories
// so that the exclusion names a real auto-configuration.
package com.dalnovex.comet.boot.autoconfigure.common.daosupport;

import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class DaoSupportAutoConfiguration {
}
