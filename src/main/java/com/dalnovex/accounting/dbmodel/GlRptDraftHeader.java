/*
 * Holds one worksheet line keyed by rptId, rptDate, draftType, branch and ccy, with company,
 * amount and taxAmt. Equality ignores BasePo state, and nothing here derives taxAmt from amount.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 增值税报表底稿：报表的一行(报表、报表日期、底稿类型、机构、币种)及其金额、税额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlRptDraftHeader extends BasePo {
    private static final long serialVersionUID = 1L;
    /**
     * 报表编号(gl_rpt_define)
     */
    private String rptId;
    /**
     * 报表日期(会计日期)
     */
    private Date rptDate;
    /**
     * 底稿类型
     */
    private String draftType;
    /**
     * 机构；报表合计行为ALL，法人行为法人代码
     */
    private String branch;
    /**
     * Has no Javadoc, unlike its neighbours, but takes part in equality like the others.
     */
    private String ccy;
    /**
     * 法人
     */
    private String company;
    /**
     * 金额(销售额、计征基数等)
     */
    private BigDecimal amount;
    /**
     * 税额
     */
    private BigDecimal taxAmt;
}
