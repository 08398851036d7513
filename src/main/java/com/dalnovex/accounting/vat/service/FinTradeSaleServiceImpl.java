/*
 * Gets a branch's per-currency transfer gain for the run date from GlFinSaleRepository. It hands
 * that result back to the repository to replace the branch's rows for the same date, so repeated
 * runs on one day leave a single set of rows.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.GlFinSale;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.vat.api.IFinTradeSaleService;
import com.dalnovex.accounting.vat.repository.GlFinSaleRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 金融商品转让：机构当日转让收益的统计(gl_fin_sale)，重跑时先删除机构当日的统计
 */
@Service
public class FinTradeSaleServiceImpl implements IFinTradeSaleService {

    @Resource
    private GlFinSaleRepository glFinSaleRepository;

    @Override
    public void finTradeService(String branch, GlSystem glSystem) {
        List<GlFinSale> sales = glFinSaleRepository.selectFinPrePostSum(branch, glSystem.getRunDate());
        glFinSaleRepository.replaceDaySale(branch, glSystem.getRunDate(), sales);
    }
}
