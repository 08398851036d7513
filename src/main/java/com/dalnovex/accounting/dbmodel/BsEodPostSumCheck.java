package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日终会计分录汇总核对
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsEodPostSumCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Date tranDate;
}
