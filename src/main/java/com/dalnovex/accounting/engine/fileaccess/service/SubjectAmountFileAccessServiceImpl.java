package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectAmountSourceDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileDealFlagEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目金额文件接入：文件类型SUBJECT_AMOUNT_xxx的处理流程为xxx(DAY、BEFORE、AFTER、TAX)；
 * 文件所属的登记按来源系统目录与文件名(登记文件名为其前缀)确定
 */
@Service
public class SubjectAmountFileAccessServiceImpl implements SubjectAmountFileAccessService {

    private static final String TYPE_PREFIX = "SUBJECT_AMOUNT_";

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemService;
    @Resource
    private SftpProperties sftpProperties;
    @Resource
    private GlStor glStor;
    @Resource
    private GlSubjectAmountSourceDao glSubjectAmountSourceDao;

    @Override
    public List<String> remoteFiles(String fileType) {
        return remoteFiles(fileType, null);
    }

    @Override
    public List<String> remoteFiles(String fileType, String systemId) {
        BsFileCheck query = new BsFileCheck();
        query.setSystemId(BusiUtil.isNull(systemId) ? null : systemId);
        query.setFileType(fileType);
        query.setTranDate(glStor.getGlSystem().getRunDate());
        query.setEndFlag("N");
        query.setOkFlag("Y");
        List<String> files = new ArrayList<>();
        for (BsFileCheck fileCheck : bsFileCheckDao.selectBatchFileCheck(query)) {
            String fileName = bsFileCheckDao.forDateChange(fileCheck).getFileName();
            files.addAll(fileSystemService.listFiles(fileName, fileType, fileCheck.getSystemId()));
        }
        return files;
    }

    @Override
    public void loadFile(String localDir, String remoteFile) {
        String systemId = systemOf(remoteFile);
        fileSystemService.isDownloadFile(remoteFile, localDir != null ? localDir : localDir(systemId).toString(), systemId);
    }

    @Override
    public List<GlSubjectAmountSource> analyseFile(String remoteFile, int offset, int pageSize) {
        BsFileCheck fileCheck = fileCheckOf(remoteFile);
        String fileDealFlag = FileDealFlagEnum.valueOf(fileCheck.getFileType().substring(TYPE_PREFIX.length())).getCode();
        Date runDate = glStor.getGlSystem().getRunDate();
        Path localFile = localDir(fileCheck.getSystemId()).resolve(Paths.get(remoteFile).getFileName());
        List<GlSubjectAmountSource> rows = FileUtil.readFileToList(localFile.toString(), GlSubjectAmountSource.class, offset, pageSize);
        for (GlSubjectAmountSource row : rows) {
            if (BusiUtil.isNull(row.getFundCode())) {
                row.setFundCode(fileCheck.getSystemId());
            }
            row.setFileDealFlag(fileDealFlag);
            row.setAccessDate(runDate);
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
        BsFileCheck query = new BsFileCheck();
        query.setSystemId(systemId);
        query.setTranDate(glStor.getGlSystem().getRunDate());
        for (BsFileCheck fileCheck : bsFileCheckDao.selectBatchFileCheck(query)) {
            String type = fileCheck.getFileType();
            if (type != null && type.startsWith(TYPE_PREFIX) && !type.endsWith("_SUM") && fileCheck.getFileName() != null
                    && name.startsWith(Paths.get(bsFileCheckDao.forDateChange(fileCheck).getFileName()).getFileName().toString())) {
                return fileCheck;
            }
        }
        throw Exceptions.createException("FILE0001", TYPE_PREFIX, systemId, remoteFile);
    }

    /**
     * 来源系统：交换区文件所在的系统目录名
     */
    private static String systemOf(String remoteFile) {
        return Paths.get(remoteFile).getParent().getFileName().toString();
    }

    private Path localDir(String systemId) {
        return Paths.get(sftpProperties.getLroot(), systemId);
    }
}
