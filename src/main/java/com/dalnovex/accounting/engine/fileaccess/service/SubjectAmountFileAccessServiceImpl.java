/*
 * Reads subject amount files whose type is SUBJECT_AMOUNT_ followed by a deal-flag name, and
 * stamps each row with that flag, the run date and the full remote path. The type is resolved per
 * file from the run date's registration whose name begins the file name, so the constructor passes
 * no fixed type. insertSource stores the rows, and deleteSource removes a file's rows for the run
 * date by that same path, so a file can be reloaded. analyseFile changes no registration's flags.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectAmountSourceDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileDealFlagEnum;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目金额文件接入：文件类型SUBJECT_AMOUNT_xxx的处理流程为xxx(DAY、BEFORE、AFTER、TAX)；
 * 文件所属的登记按来源系统目录与文件名(登记文件名为其前缀)确定
 */
@Service
public class SubjectAmountFileAccessServiceImpl extends AbstractEodFileAccess<GlSubjectAmountSource> implements SubjectAmountFileAccessService {

    private static final String TYPE_PREFIX = "SUBJECT_AMOUNT_";

    @Resource
    private GlSubjectAmountSourceDao glSubjectAmountSourceDao;

    /**
     * 文件类型随处理流程而变，由每次调用给出
     */
    public SubjectAmountFileAccessServiceImpl() {
        // The null type is never read, because analyseFile, the base method that uses it, is
        // overridden.
        super(null, GlSubjectAmountSource.class);
    }

    @Override
    public List<String> remoteFiles(String fileType) {
        return remoteFiles(fileType, null);
    }

    @Override
    public List<String> remoteFiles(String fileType, String systemId) {
        // A system id that BusiUtil.isNull treats as empty becomes null, so the query spans all
        // systems.
        return super.remoteFiles(fileType, BusiUtil.isNull(systemId) ? null : systemId);
    }

    @Override
    public List<GlSubjectAmountSource> analyseFile(String remoteFile, int offset, int pageSize) {
        BsFileCheck fileCheck = fileCheckOf(remoteFile);
        // Example: type SUBJECT_AMOUNT_DAY gives the suffix DAY, which is looked up with
        // FileDealFlagEnum.valueOf; a suffix that is not a constant name throws
        // IllegalArgumentException.
        String fileDealFlag = FileDealFlagEnum.valueOf(fileCheck.getFileType().substring(TYPE_PREFIX.length())).getCode();
        Date runDate = glStor.getGlSystem().getRunDate();
        List<GlSubjectAmountSource> rows = readRows(remoteFile, offset, pageSize);
        for (GlSubjectAmountSource row : rows) {
            if (BusiUtil.isNull(row.getFundCode())) {
                // A missing fund code falls back to the registration's system id.
                row.setFundCode(fileCheck.getSystemId());
            }
            row.setFileDealFlag(fileDealFlag);
            row.setAccessDate(runDate);
            // The full remote path, the same value deleteSource matches on.
            row.setFileName(remoteFile);
        }
        return rows;
    }

    @Override
    public void insertSource(List<GlSubjectAmountSource> rows) {
        glSubjectAmountSourceDao.insertAddBatch(rows);
    }

    @Override
    public void deleteSource(String remoteFile) {
        GlSubjectAmountSource example = new GlSubjectAmountSource();
        example.setFileName(remoteFile);
        example.setAccessDate(glStor.getGlSystem().getRunDate());
        glSubjectAmountSourceDao.delete(example);
    }

    /**
     * 文件所属的会计日期科目金额明细文件登记
     */
    private BsFileCheck fileCheckOf(String remoteFile) {
        String systemId = systemOf(remoteFile);
        String name = Paths.get(remoteFile).getFileName().toString();
        // Every registration of the system on the run date, whatever its flags.
        for (BsFileCheck fileCheck : fileChecks(systemId, null, null, null)) {
            String type = fileCheck.getFileType();
            // Summary types ending in _SUM are excluded. The first registration whose
            // date-replaced file name begins the remote file name is returned.
            if (type != null && type.startsWith(TYPE_PREFIX) && !type.endsWith("_SUM") && fileCheck.getFileName() != null
                    && name.startsWith(Paths.get(fileNameOf(fileCheck)).getFileName().toString())) {
                return fileCheck;
            }
        }
        // No match is an exception thrown to the caller, not an empty result.
        throw Exceptions.createException("FILE0001", TYPE_PREFIX, systemId, remoteFile);
    }
}
