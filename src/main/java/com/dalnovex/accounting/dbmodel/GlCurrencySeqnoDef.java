/*
 * Maps a currency to the account sequence number holding its position. seqNo is text, so leading
 * zeros are kept.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 币种的账户序号：本币记录外币头寸的账户序号
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCurrencySeqnoDef extends BasePo {

    private static final long serialVersionUID = 1L;

    private String ccy;
    private String seqNo;
}
