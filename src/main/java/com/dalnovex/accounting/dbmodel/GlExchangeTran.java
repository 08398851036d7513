/*
 * Header of an exchange settlement or sale, identified by reference. It holds the type, date,
 * branch, exchange type, creator and approver, project details, capital flag, channel sequence and
 * status. All of these are strings except tranDate.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结售汇交易
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlExchangeTran extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String tranType;
    private Date tranDate;
    private String tranBranch;
    private String exchangeType;
    private String createUserId;
    private String apprUserId;
    private String narrative;
    private String projectNo;
    private String projectType;
    private String caTtFlag;
    private String channelSeqNo;
    private String status;
}
