package com.dalnovex.accounting.engine.filetakeout.api;

import java.util.Date;
import java.util.Map;

/**
 * 卸数文件
 */
public interface GlFileTakeOutService {

    /**
     * 种类(flag)的数据按文件定义(业务类型flag、文件类型fileType、OUT的DETAIL文件)写出，日期为null时取会计日期
     */
    void fileTakeOut(String flag, String fileType, Date date);

    /**
     * 同上，params(如机构branch、系统systemId)一并作为取数语句的参数
     */
    void fileTakeOut(String flag, String fileType, Date date, Map<String, String> params);
}
