package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 调账报表抬头
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdjustRptMain extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String adjustStatus;
    private String reversal;
    private Date postDate;
    private String tranTimestamp;
}
