/*
 * Links a company to the business unit used for its CNY bookings.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 法人
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCompany extends BasePo {

    private static final long serialVersionUID = 1L;

    private String company;
    private String cnyBusinessUnit;
}
