/*
 * Maps a business unit to one source currency. Each object holds a single sourceCcy, so a unit
 * with several source currencies needs one row per currency.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务单元明细：业务单元记账的源币种
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusinessUnitInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String businessUnit;
    private String sourceCcy;
}
