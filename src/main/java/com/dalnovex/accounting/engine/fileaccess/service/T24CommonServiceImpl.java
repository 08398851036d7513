package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.dbmodel.GlIrlT24Source;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 核心系统(T24)数据的公共处理
 */
@Service
public class T24CommonServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(T24CommonServiceImpl.class);

    @Resource
    private GlIrlCcyRateDao glIrlCcyRateDao;

    /**
     * T24汇率覆盖总账汇率：同机构、币种、汇率类型、生效日的汇率先删后插
     */
    @Transactional
    public void irlDataCover(List<GlIrlT24Source> glIrlT24SourceList) {
        for (GlIrlT24Source source : glIrlT24SourceList) {
            GlIrlCcyRate rate = new GlIrlCcyRate();
            rate.setBranch(source.getBranch());
            rate.setCcy(source.getCcy());
            rate.setRateType(source.getRateType());
            rate.setEffectDate(source.getRateDate());
            glIrlCcyRateDao.delete(rate);
            rate.setMiddleRate(source.getMiddleRate());
            glIrlCcyRateDao.insert(rate);
        }
        log.info("T24汇率覆盖{}条", glIrlT24SourceList.size());
    }
}
