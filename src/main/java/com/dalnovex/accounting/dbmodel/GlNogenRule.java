/*
 * Stores one entry-suppression rule as an id and its expression text.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分录免生成规则：表达式为 字段=值 的条件以&连接，字段取交易流水的 systemId、tranType、eventType、amtType、busiProd、accountingStatus
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlNogenRule extends BasePo {

    private static final long serialVersionUID = 1L;

    private String ruleId;
    /**
     * Held unparsed. The field=value conditions joined by & described above are split by whichever
     * code evaluates the rule.
     */
    private String ruleExp;
}
