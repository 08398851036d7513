/*
 * Request payload for a batch posting file upload: a system header plus a body naming the file,
 * the accounting date as text, currency, narrative and batch description.
 */
package com.dalnovex.accounting.dto;

import com.dalnovex.comet.rpc.api.model.head.SysHead;

import lombok.Data;

/**
 * 批量记账文件上送(12209402)请求：系统头及文件信息
 */
@Data
public class Account12209402In {

    private SysHead sysHead;
    private Body body;

    /**
     * 上送文件名、会计日期(yyyyMMdd)、币种、摘要及批次描述
     */
    @Data
    public static class Body {
        private String fileName;
        /**
         * Kept as text rather than a Date, so any parsing against the yyyyMMdd form happens
         * wherever the body is read.
         */
        private String tranDate;
        private String ccy;
        private String narrative;
        private String batchDesc;
    }
}
