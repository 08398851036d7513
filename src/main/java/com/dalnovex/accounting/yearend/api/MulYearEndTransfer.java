package com.dalnovex.accounting.yearend.api;

/**
 * 多账套年终损益结转
 */
public interface MulYearEndTransfer {

    /**
     * 多账套损益类科目账户的余额结平，按业务单元、机构、币种的轧差转入留存收益科目，生成多账套分录
     */
    void execute();
}
