/*
 * Lombok bean for one GL transfer type that moves the glCode balance to targetGlCode on a
 * schedule; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 科目结转类型：步骤(类名)到期的结转，把转出科目的余额转入转入科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTransferType extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String transferDesc;
    private String glCode;
    private String targetGlCode;
    /**
     * Frequency and day are Strings, and nothing in this class advances nextTransferDate or
     * lastTransferDate.
     */
    private String transferFreq;
    private String transferDay;
    private Date nextTransferDate;
    private Date lastTransferDate;
}
