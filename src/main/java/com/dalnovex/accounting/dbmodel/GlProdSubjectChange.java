/*
 * Describes one change entry identified by amendSeqNo, from prodType to newProdType and from
 * sourceSubjectCode to targetSubjectCode, with an effectDate and a petFlag status.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品科目变更：产品类型的科目变更，petFlag N待处理、Y已处理；amendType 1按产品、2按要素
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdSubjectChange extends BasePo {

    private static final long serialVersionUID = 1L;

    private String amendSeqNo;
    private String amendType;
    private String prodType;
    private String newProdType;
    private String busiProd;
    private String marketingProd;
    private String sourceSubjectCode;
    private String targetSubjectCode;
    /**
     * Stored as a plain String, and nothing in this class parses or validates it.
     */
    private String amtTypeExp;
    private Date effectDate;
    private String petFlag;
    private String tranTimestamp;
}
