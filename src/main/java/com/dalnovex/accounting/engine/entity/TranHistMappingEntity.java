/*
 * Lombok @Data generates accessors, equals and hashCode over the three lookup keys.
 */
package com.dalnovex.accounting.engine.entity;

import lombok.Data;

/**
 * 产品映射的查询键：来源系统、业务产品、交易类别
 */
@Data
public class TranHistMappingEntity {

    private String systemId;
    private String busiProd;
    private String tranCategory;
}
