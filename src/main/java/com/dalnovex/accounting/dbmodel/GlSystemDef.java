/*
 * Pairs a systemId with a systemIdDesc, and Lombok provides accessors and equality over just these
 * two fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统定义：系统号及其描述
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSystemDef extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String systemIdDesc;
}
