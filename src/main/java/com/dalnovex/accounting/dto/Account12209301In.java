/*
 * Request payload carrying only a nested body whose single field names the type of the reported
 * file.
 */
package com.dalnovex.accounting.dto;

import lombok.Data;

/**
 * 批量文件处理结果回传(12209301)请求：文件信息
 */
@Data
public class Account12209301In {

    private Body body;

    /**
     * 文件类型(INP_POST_HIST、GL_PROD_ACCT等)
     */
    @Data
    public static class Body {
        private String fileType;
    }
}
