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
}
