/*
 * Spring Boot binds properties under gl.sftp to these fields through the Lombok setters, and the
 * split settings keep the defaults below when not configured.
 */
package com.dalnovex.accounting.util;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 文件交换区设置：root为文件服务器(交换区)根目录，lroot为本机文件根目录，二者相同即为共享存储(NAS)
 */
@Data
@Component
@ConfigurationProperties(prefix = "gl.sftp")
public class SftpProperties {

    private String root;
    private String lroot;
    /** 大文件拆分：本地文件超过fileSplitSize字节的fileSplitPercent%时，按每片fileSplitLines行拆到子目录fileSplitDir */
    private Long fileSplitSize = 100L * 1024 * 1024;
    private Integer fileSplitPercent = 100;
    private String fileSplitDir = "split";
    private Integer fileSplitLines = 200000;
}
