/*
 * Loads subject total check files into the subject balance source table. Remote files are listed
 * per system, then read page by page through the base class's readRows. A row with no system id
 * takes the system derived from the file's path. When a page comes back empty, the matching
 * file-check records are marked ended. businessDeal then stamps every row with the ledger run date
 * and inserts the page as one batch.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSourceDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectTotalCheckFileAccess;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.util.BusiUtil;

import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目总账核对文件接入：文件每行为来源系统的一个科目余额(列序同来源系统科目余额)，来源系统为空时取文件所在的系统目录
 */
@Service
public class SubjectTotalCheckFileAccessImpl extends AbstractEodFileAccess<BsSubjectBalanceSource> implements SubjectTotalCheckFileAccess {

    /**
     * The same code is passed to the base constructor and used both to list files and to look up
     * file-check records.
     */
    private static final String FILE_TYPE = FileTypeEnum.SUBJECT_TOTAL_CHECK.getCode();

    @Resource
    private BsSubjectBalanceSourceDao bsSubjectBalanceSourceDao;

    public SubjectTotalCheckFileAccessImpl() {
        super(FILE_TYPE, BsSubjectBalanceSource.class);
    }

    @Override
    public List<String> remoteFiles(Map<String, Object> param) {
        // param must carry "systemId". A missing key is passed on as null.
        return remoteFiles(FILE_TYPE, (String) param.get("systemId"));
    }

    @Override
    public List<BsSubjectBalanceSource> analyseFile(String remoteFile, int offset, int pageSize) {
        String systemId = systemOf(remoteFile);
        List<BsSubjectBalanceSource> rows = readRows(remoteFile, offset, pageSize);
        for (BsSubjectBalanceSource row : rows) {
            if (BusiUtil.isNull(row.getSystemId())) {
                row.setSystemId(systemId);
            }
        }
        // An empty page is treated as the end of the file. Every file check of this system and
        // type whose configured file name (last path segment) is a prefix of the remote file's
        // name is ended with "I". For example, a configured "BAL" matches a remote "BAL_01.txt".
        if (rows.isEmpty()) {
            String name = Paths.get(remoteFile).getFileName().toString();
            for (BsFileCheck fileCheck : fileChecks(systemId, FILE_TYPE, null, null)) {
                if (name.startsWith(Paths.get(fileNameOf(fileCheck)).getFileName().toString())) {
                    endFile(fileCheck, "I");
                }
            }
        }
        return rows;
    }

    @Override
    public void businessDeal(List<BsSubjectBalanceSource> rows) {
        // The run date overwrites any transaction date read from the file, so one batch always
        // shares a single date.
        Date runDate = glStor.getGlSystem().getRunDate();
        for (BsSubjectBalanceSource row : rows) {
            row.setTranDate(runDate);
        }
        bsSubjectBalanceSourceDao.insertAddBatch(rows);
    }
}
