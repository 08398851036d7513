package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.api.VatMonthService;
import com.dalnovex.accounting.vat.dao.impl.GlTaxAdjustStatisticsDao;

import java.util.Collections;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 增值税月度、年度处理
 */
@Service
public class VatMonthServiceImpl implements VatMonthService {

    @Resource
    private GlTaxAdjustStatisticsDao glTaxAdjustStatisticsDao;

    @Override
    public void vatFinTransferEndService(GlSystem glSystem) {
        String declareNo = DateUtils.getYear(glSystem.getRunDate()) + "-Q4";
        glTaxAdjustStatisticsDao.update("clearDeductible", Collections.singletonMap("declareNo", declareNo));
    }
}
