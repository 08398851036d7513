/*
 * Describes one subject: its code, type and classification fields, owning systemId, balanceWay,
 * controlSubject parent link, status, description and further String flags. Equality excludes
 * BasePo state.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会计科目：controlSubject为其上级(统驭)科目，balanceWay为余额方向(D借、C贷、A双向)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSubject extends BasePo {

    private static final long serialVersionUID = 1L;

    private String subjectCode;
    private String subjectType;
    private String bsplType;
    private String glType;
    private String systemId;
    private String balanceWay;
    /**
     * The parent is linked by code only, so walking up the hierarchy needs a lookup for each
     * level.
     */
    private String controlSubject;
    private String manualAccount;
    private String subjectStatus;
    private String subjectDesc;
    private String odFacility;
    private String itemSegregation;
    private String rangeNo;
}
