/*
 * Holds one imported line, with the processing fields fileDealFlag, accessDate, fileName and
 * indexId kept after the file columns.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 科目金额接入数据：来源系统科目金额文件的一行(文件列依次为资金代码、机构、币种、科目、借贷方向、金额、法人)，
 * 及其处理流程、接入日期与来源文件
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSubjectAmountSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private String fundCode;
    private String branch;
    private String ccy;
    private String glCode;
    /**
     * Direction is a separate String, so amount alone does not tell a debit from a credit.
     */
    private String crDrInd;
    private BigDecimal amount;
    private String company;
    private String fileDealFlag;
    private Date accessDate;
    private String fileName;
    /**
     * A Long that defaults to null until a value is assigned.
     */
    private Long indexId;
}
