/*
 * Adds reportFreq to the inherited report fields. callSuper = true brings those inherited fields
 * into equals and hashCode.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务状况月报、季报的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlMonthSituationHist extends GlBusinessSituationHist {

    private static final long serialVersionUID = 1L;

    private String reportFreq;
}
