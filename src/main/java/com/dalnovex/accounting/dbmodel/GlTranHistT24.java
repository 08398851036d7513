package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 核心系统源表：历史流水
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTranHistT24 extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String sendSystem;
    private Date tranDate;
}
