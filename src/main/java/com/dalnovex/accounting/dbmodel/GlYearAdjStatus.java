/*
 * Lombok bean for one year-end adjustment status row, with a user id and an authorising user id;
 * equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 年结调整状态：completeFlag N未调整、M年结日待调整、D日间已调整
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlYearAdjStatus extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    /**
     * Any String is accepted here; this class does not enforce N, M and D.
     */
    private String completeFlag;
    private Date adjDate;
    private String userId;
    private String authUserId;
    private Date lastChangeDate;
    private String tranTimestamp;
}
