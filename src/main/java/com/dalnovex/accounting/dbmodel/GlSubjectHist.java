/*
 * Adds startDate and endDate to every GlSubject field, and equality compares the inherited fields
 * too.
 */
package com.dalnovex.accounting.dbmodel;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会计科目的历史版本：startDate起生效，endDate止(当前版本为29991231)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlSubjectHist extends GlSubject {

    private static final long serialVersionUID = 1L;

    private Date startDate;
    private Date endDate;
}
