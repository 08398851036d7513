/*
 * Files this run's year-to-date deductible rows from the sale repository (flag false, branch
 * level) as tax adjustment statistics under a declaration number for the run date's quarter. It
 * replaces any rows already stored under that number.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.GlTaxAdjustStatistics;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.dao.impl.GlTaxAdjustStatisticsDao;
import com.dalnovex.accounting.vat.repository.GlFinSaleRepository;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 财务调整(机构层)：申报期(会计日期所在季度，申报单号yyyy-Qn)各机构、币种的期末可抵扣负差登记为税务调整统计，重跑时先删除该申报期的统计
 */
@Service
public class VatFinAdjustServiceCZImpl {

    @Resource
    private GlStor glStor;
    @Resource
    private GlFinSaleRepository glFinSaleRepository;
    @Resource
    private GlTaxAdjustStatisticsDao glTaxAdjustStatisticsDao;

    public void vatFinAdjustServiceDeal() {
        Date runDate = glStor.getGlSystem().getRunDate();
        // If getMonth returns 1 to 12, month 8 gives (8 + 2) / 3 = 3, so the number reads year-Q3;
        // months 1 to 3 give Q1.
        String declareNo = DateUtils.getYear(runDate) + "-Q" + ((DateUtils.getMonth(runDate) + 2) / 3);
        List<GlTaxAdjustStatistics> statistics = glFinSaleRepository.selectYearDeductible(DateUtils.getYearFirstDate(runDate), runDate, false);
        GlTaxAdjustStatistics example = new GlTaxAdjustStatistics();
        example.setDeclareNo(declareNo);
        // Deleting by declaration number before the insert lets a rerun replace the quarter's rows
        // instead of adding a second copy; the delete must come first.
        glTaxAdjustStatisticsDao.delete(example);
        statistics.forEach(e -> e.setDeclareNo(declareNo));
        glTaxAdjustStatisticsDao.insertAddBatch(statistics);
    }
}
