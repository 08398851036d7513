/*
 * Checks before batch posting that one group's details balance in each currency, by netting debits
 * against credits per currency and throwing "GL0000" with the group number and currency when any
 * net is not zero.
 */
package com.dalnovex.accounting.manager;

import com.dalnovex.accounting.dbmodel.GlAccountParam;
import com.dalnovex.accounting.dbmodel.GlBatchDetail;
import com.dalnovex.accounting.dbmodel.GlBatchHeader;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import org.springframework.stereotype.Component;

/**
 * 记账前检查
 */
@Component
public class GlAccountCheckManager {

    /**
     * 批量记账一个组别的明细：每个币种借贷金额相等
     */
    public void checkDataForPljz(GlAccountParam accountParam, GlBatchHeader header, List<GlBatchDetail> details, String groupNo) {
        Map<String, BigDecimal> balance = new HashMap<>();
        for (GlBatchDetail detail : details) {
            // "D" counts as positive and every other indicator as negative. Example: D 100, C 60
            // and C 40 net to 0, while D 100 and C 90 net to 10.
            BigDecimal amount = "D".equals(detail.getCrDrInd()) ? detail.getTranAmt() : detail.getTranAmt().negate();
            balance.merge(detail.getCcy(), amount, BigDecimal::add);
        }
        // The first nonzero net found stops the check; HashMap order decides which currency is
        // named when several do not balance.
        balance.forEach((ccy, net) -> {
            // signum ignores scale, so 0.00 counts as balanced.
            if (net.signum() != 0) {
                throw Exceptions.createException("GL0000", "-第" + groupNo + "组币种" + ccy + "借贷不平衡-");
            }
        });
    }
}
