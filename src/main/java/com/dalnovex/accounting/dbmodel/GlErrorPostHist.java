package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 入账失败的会计分录
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlErrorPostHist extends GlPost {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String errorDesc;
    private String batchNo;
}
