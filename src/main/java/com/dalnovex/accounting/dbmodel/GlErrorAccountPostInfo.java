/*
 * Header for one error correction. recordId ties it to its detail lines, and status and dealStatus
 * are one-letter codes for review and posting state. businessUnit and createUserId record where
 * the correction belongs and who entered it.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 差错账务登记：status B已复核，dealStatus N待入账、S已入账、F入账失败
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlErrorAccountPostInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String recordId;
    private Date runDate;
    private String status;
    private String dealStatus;
    private String businessUnit;
    private String createUserId;
    private String recordDesc;
}
