package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlCreditSource;
import com.dalnovex.accounting.engine.dao.impl.GlCreditDao;
import com.dalnovex.accounting.engine.fileaccess.api.CreditFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 免税信贷明细文件接入：文件在来源系统的交换区目录中，由文件检查登记(bs_file_check)指明；汇总核对相符(完成标志Y)、
 * 未导入(结束标志N)的文件可导入，读完结束标志为I。文件的行登记在gl_credit_source
 */
@Service
public class CreditFileAccessServiceImpl extends AbstractEodFileAccess<GlCreditSource> implements CreditFileAccessService {

    private static final String FILE_TYPE = FileTypeEnum.EOD_VAT_REL.getCode();

    @Resource
    private GlCreditDao glCreditDao;

    public CreditFileAccessServiceImpl() {
        super(FILE_TYPE, GlCreditSource.class);
    }

    @Override
    public List<String> remoteFiles(String fileType) {
        // The type comes from the caller, not FILE_TYPE, and every system is searched.
        return remoteFiles(fileType, null);
    }

    @Override
    public List<GlCreditSource> analyseFile(String remoteFile, int offset, int pageSize) {
        // Rows go out as read; no fill step runs here.
        List<GlCreditSource> rows = readRows(remoteFile, offset, pageSize);
        if (rows.isEmpty()) {
            // 文件读完：该系统当日汇总核对相符、未导入的明细文件导入结束
            for (BsFileCheck fileCheck : fileChecks(systemOf(remoteFile), FILE_TYPE, "N", "Y")) {
                endFile(fileCheck, "I");
            }
        }
        return rows;
    }

    @Override
    public void businessDeal(List<GlCreditSource> rows) {
        // The page is inserted as given, with no run date or system filled in.
        glCreditDao.insertAddBatch(rows);
    }
}
