/*
 * Pairs a tax reporting branch code with the company it reports under.
 */
package com.dalnovex.accounting.tax.Entity;

import lombok.Data;

/**
 * 纳税申报机构及其法人
 */
@Data
public class TaxBranchEntity {

    private String taxRptBranch;
    private String company;
}
