package com.dalnovex.accounting.yearend.api;

/**
 * 产品余额年终结转
 */
public interface ProdBalTransfer {

    /**
     * 损益类科目的产品余额结平，同产品要素的留存收益科目产品余额记入同额
     */
    void execute();
}
