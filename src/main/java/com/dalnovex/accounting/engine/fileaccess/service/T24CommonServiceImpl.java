/*
 * Maintains the rate table (gl_irl_ccy_rate) from T24 rates, either given as source entities or
 * read from an end-of-day file. Both paths replace each rate by deleting on branch, currency, rate
 * type and effective date, then inserting. Within one call, the last row with a given key wins;
 * for example, two rows for the same key leave only the second.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.dbmodel.GlIrlT24Source;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.util.Date;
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
    /**
     * Together with the EOD file type, these constants select the single file definition for the
     * rate file.
     */
    private static final String SYSTEM_ID = "T24";
    private static final String BUSI_TYPE_IRL = "IRL";

    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private GlIrlCcyRateDao glIrlCcyRateDao;

    /**
     * T24汇率覆盖总账汇率：同机构、币种、汇率类型、生效日的汇率先删后插
     */
    @Transactional
    public void irlDataCover(List<GlIrlT24Source> glIrlT24SourceList) {
        // The same object first serves as the delete key, with only the four key fields set, and
        // then receives the middle rate and is inserted.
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

    /**
     * 导入日期的汇率文件：文件由文件定义(gl_file_define，系统T24、业务类型IRL、文件类型EOD)的交换区路径与文件名给出
     * (*DATE*为该日期)，一行一个汇率(机构|币种|汇率类型|生效日|中间价，生效日为空取该日期)，登记到汇率表(gl_irl_ccy_rate)，
     * 同一机构、币种、汇率类型与生效日的已有汇率被替换
     *
     * @param runDate 日期
     */
    public void importIrlData(Date runDate) {
        GlFileDefine query = new GlFileDefine();
        query.setSystemId(SYSTEM_ID);
        query.setBusiType(BUSI_TYPE_IRL);
        query.setFileType(FileTypeEnum.EOD.getCode());
        GlFileDefine fileDefine = glFileDefineDao.selectOne(query);
        if (fileDefine == null) {
            // A missing definition is reported with the table name where the file path would go.
            throw Exceptions.createException("FILE0001", BUSI_TYPE_IRL, SYSTEM_ID, "gl_file_define");
        }
        // The definition's path and name formats are resolved for the given date before the file
        // is built.
        fileDefine = glFileDefineDao.forDateChange(fileDefine, runDate);
        File file = new File(fileDefine.getOutsidePathFormat(), fileDefine.getOutsideNameFormat());
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            throw Exceptions.createException("FILE0001", BUSI_TYPE_IRL, SYSTEM_ID, file.getPath());
        }
        // The whole file is read as a single page.
        List<GlIrlCcyRate> rates = FileUtil.readFileToList(file.getPath(), GlIrlCcyRate.class, 0, Integer.MAX_VALUE);
        for (GlIrlCcyRate rate : rates) {
            // Rows without an effective date take the import date, so that they still form a
            // complete delete key.
            if (rate.getEffectDate() == null) {
                rate.setEffectDate(runDate);
            }
            GlIrlCcyRate key = new GlIrlCcyRate();
            key.setBranch(rate.getBranch());
            key.setCcy(rate.getCcy());
            key.setRateType(rate.getRateType());
            key.setEffectDate(rate.getEffectDate());
            glIrlCcyRateDao.delete(key);
            glIrlCcyRateDao.insert(rate);
        }
        log.info("T24汇率文件{}导入{}条", file.getPath(), rates.size());
    }
}
