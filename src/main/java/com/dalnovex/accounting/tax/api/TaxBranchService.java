package com.dalnovex.accounting.tax.api;

import com.dalnovex.accounting.tax.Entity.TaxBranchEntity;

import java.util.List;

/**
 * 纳税申报机构
 */
public interface TaxBranchService {

    /**
     * 机构参数所列的申报机构(不重复)及其法人，按申报机构排序
     */
    List<TaxBranchEntity> getTaxRptBranch();
}
