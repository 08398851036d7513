/*
 * Describes one table to unload for the data warehouse: its id, the name used in the file, its
 * filter column and a complex flag.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数仓卸数表定义：表、卸数文件中的表名与卸数条件(含日期列的条件)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlNumWarehouseDef extends BasePo {

    private static final long serialVersionUID = 1L;

    private String tableId;
    private String tableIdStand;
    private String conditionCol;
    /**
     * Plain text flag; this class gives it no fixed values.
     */
    private String complexFlag;
}
