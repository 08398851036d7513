package com.dalnovex.accounting.intra.glprod.inter;

/**
 * 自营账户产品服务
 */
public interface IProdService {

    /**
     * 登记下一结息日：未登记或已过期的账户，自上一结息日(无则会计日期)按结息周期顺延至会计日期及以后
     */
    void prodNextCaptService();
}
