/*
 * Accrual adds one day's interest to an account. Capitalisation moves accrued interest into the
 * balance and sets the next cycle. The double-direct variants also write a balanced pair of GL
 * postings.
 */
package com.dalnovex.accounting.intra.glintra.inter;

import com.dalnovex.accounting.intra.glintra.entity.GlIntraAcctEntity;

import java.util.Date;

/**
 * 自营账户批量计息、结息。单笔入账只登记账户；双向入账另记一借一贷会计分录
 */
public interface IAcctBatchService {

    void acctAccr(Date runDate, GlIntraAcctEntity glIntraAcctEntity);

    void doubleDirectAcctAccr(Date runDate, GlIntraAcctEntity glIntraAcctEntity);

    void acctCapt(Date runDate, GlIntraAcctEntity glIntraAcctEntity);

    void doubleDirectAcctCapt(Date runDate, GlIntraAcctEntity glIntraAcctEntity);
}
