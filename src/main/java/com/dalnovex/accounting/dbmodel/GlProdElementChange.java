/*
 * Records that a business product's accounting elements change from effectDate, with a processing
 * status. It is a Lombok data object whose equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品要素变更：业务产品的核算要素变更，status A待处理、Y已处理
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdElementChange extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String systemId;
    private String busiProd;
    private Date effectDate;
    /**
     * Plain text: nothing in this class restricts it to the two values named in the class comment.
     */
    private String status;
}
