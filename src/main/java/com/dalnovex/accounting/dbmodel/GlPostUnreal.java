/*
 * Holds one entry waiting to be posted, with its branch, currency, code, direction, amount and
 * dates. It keeps its own indexId and a glIndexId. It is a Lombok data object whose equality
 * ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 未实现分录：机构关系调整等默认账务处理生成的待记账分录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlPostUnreal extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * indexId is this row's own key, while glIndexId is a separate Long. Both may be null because
     * they are boxed.
     */
    private Long indexId;
    private Long glIndexId;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    /**
     * Direction sits in crDrInd, so amount alone does not give the posting effect.
     */
    private BigDecimal amount;
    private String seqNo;
    private String clientNo;
    private String profitCenter;
    private String systemId;
    private String groupClient;
    private String periodNo;
    private String company;
    private String sourceModule;
    private String status;
    private Date postDate;
    private Date valueDate;
    private String narrative;
    private String tranTimestamp;
}
