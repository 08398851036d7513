/*
 * Reads the data-warehouse unload registrations for a date, grouped by summary file or by
 * done-flag file. It records the done-flag file name for one unload.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsFileCheckDetailOut数据处理类
 */
@Repository
public class BsFileCheckDetailOutDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 日期的数仓卸数登记，每个汇总文件一行(汇总文件名、系统、业务类型、文件类型)
     */
    public List<BsFileCheckDetailOut> selectUnload(Date tranDate) {
        // The bare Date is the statement parameter.
        return selectList("selectUnload", tranDate);
    }

    /**
     * 日期的数仓卸数登记，每个完成标志文件一行(完成标志文件名、系统)
     */
    public List<BsFileCheckDetailOut> selectUnloadOk(Date tranDate) {
        // Same single Date parameter as selectUnload, with each row keyed by done-flag file
        // instead of summary file.
        return selectList("selectUnloadOk", tranDate);
    }

    /**
     * 登记系统、日期、文件类型、业务类型的卸数文件的完成标志文件
     */
    public int updateOkFileName(String systemId, Date tranDate, String fileType, String busiType, String okFileName) {
        // All five keys are always put. systemId, tranDate, fileType and busiType select the rows,
        // and okFileName is the value written.
        Map<String, Object> param = new HashMap<>();
        param.put("systemId", systemId);
        param.put("tranDate", tranDate);
        param.put("fileType", fileType);
        param.put("busiType", busiType);
        param.put("okFileName", okFileName);
        return update("updateOkFileName", param);
    }
}
