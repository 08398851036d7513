/*
 * Monitoring parameter per internal account number, holding its last transaction date.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自营账户监控参数
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIntraAcctPara extends BasePo {

    private static final long serialVersionUID = 1L;

    private String baseAcctNo;
    private Date lastTranDate;
}
