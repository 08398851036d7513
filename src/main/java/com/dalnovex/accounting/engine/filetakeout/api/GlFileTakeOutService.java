package com.dalnovex.accounting.engine.filetakeout.api;

import java.util.Date;

/**
 * 卸数文件
 */
public interface GlFileTakeOutService {

    /**
     * 种类(flag)的数据按文件定义(业务类型fileType、文件类型flag、OUT的DETAIL文件)写出，日期为null时取会计日期
     */
    void fileTakeOut(String flag, String fileType, Date date);
}
