/*
 * Maps a systemId to the mapSystemId recorded in its place, as a two-field Lombok data object.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统映射：分录的来源系统记为其映射系统
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlMapSystem extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String mapSystemId;
}
