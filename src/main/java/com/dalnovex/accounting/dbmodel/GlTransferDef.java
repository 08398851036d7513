/*
 * Lombok bean for one transfer definition, from an out branch and subject to an in branch and
 * subject; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 归集定义：归集类型下转出机构、科目到转入机构、科目，归集比例与方式
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTransferDef extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String outBranch;
    private String outSubjectCode;
    private String inBranch;
    private String inSubjectCode;
    /**
     * The proportion is stored as a String, so any arithmetic on it must parse it first.
     */
    private String transferProp;
    private String transferWay;
}
