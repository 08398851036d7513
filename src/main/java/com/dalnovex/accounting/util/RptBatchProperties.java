/*
 * Spring Boot binds properties under gl.rpt-batch to these fields through the Lombok setters, and
 * any int setting left unconfigured stays 0.
 */
package com.dalnovex.accounting.util;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 报表批量下载设置：报表、压缩包目录，报表服务连接与读取超时(毫秒)，下载并行数
 */
@Data
@Component
@ConfigurationProperties(prefix = "gl.rpt-batch")
public class RptBatchProperties {

    private String rptDir;
    private String zipDir;
    private int biConTimeOut;
    private int biSoTimeOut;
    private int rptDownThreads;
}
