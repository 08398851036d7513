package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSourceDao;
import com.dalnovex.accounting.engine.fileaccess.api.SubjectTotalCheckFileAccess;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 科目总账核对文件接入：文件每行为来源系统的一个科目余额(列序同来源系统科目余额)，来源系统为空时取文件所在的系统目录
 */
@Service
public class SubjectTotalCheckFileAccessImpl implements SubjectTotalCheckFileAccess {

    private static final String FILE_TYPE = FileTypeEnum.SUBJECT_TOTAL_CHECK.getCode();

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemService;
    @Resource
    private SftpProperties sftpProperties;
    @Resource
    private GlStor glStor;
    @Resource
    private BsSubjectBalanceSourceDao bsSubjectBalanceSourceDao;

    @Override
    public List<String> remoteFiles(Map<String, Object> param) {
        BsFileCheck query = new BsFileCheck();
        query.setSystemId((String) param.get("systemId"));
        query.setFileType(FILE_TYPE);
        query.setTranDate(glStor.getGlSystem().getRunDate());
        query.setEndFlag("N");
        query.setOkFlag("Y");
        List<String> files = new ArrayList<>();
        for (BsFileCheck fileCheck : bsFileCheckDao.selectBatchFileCheck(query)) {
            String fileName = bsFileCheckDao.forDateChange(fileCheck).getFileName();
            files.addAll(fileSystemService.listFiles(fileName, FILE_TYPE, fileCheck.getSystemId()));
        }
        return files;
    }

    @Override
    public void loadFile(String localDir, String remoteFile) {
        String systemId = systemOf(remoteFile);
        fileSystemService.isDownloadFile(remoteFile, localDir != null ? localDir : localDir(systemId).toString(), systemId);
    }

    @Override
    public List<BsSubjectBalanceSource> analyseFile(String remoteFile, int offset, int pageSize) {
        String systemId = systemOf(remoteFile);
        Date runDate = glStor.getGlSystem().getRunDate();
        Path localFile = localDir(systemId).resolve(Paths.get(remoteFile).getFileName());
        List<BsSubjectBalanceSource> rows = FileUtil.readFileToList(localFile.toString(), BsSubjectBalanceSource.class, offset, pageSize);
        for (BsSubjectBalanceSource row : rows) {
            if (BusiUtil.isNull(row.getSystemId())) {
                row.setSystemId(systemId);
            }
        }
        if (rows.isEmpty()) {
            String name = Paths.get(remoteFile).getFileName().toString();
            BsFileCheck query = new BsFileCheck();
            query.setSystemId(systemId);
            query.setFileType(FILE_TYPE);
            query.setTranDate(runDate);
            for (BsFileCheck fileCheck : bsFileCheckDao.selectBatchFileCheck(query)) {
                if (name.startsWith(Paths.get(bsFileCheckDao.forDateChange(fileCheck).getFileName()).getFileName().toString())) {
                    BsFileCheck ended = new BsFileCheck();
                    ended.setSeqNo(fileCheck.getSeqNo());
                    ended.setEndFlag("I");
                    bsFileCheckDao.update(ended);
                }
            }
        }
        return rows;
    }

    @Override
    public void businessDeal(List<BsSubjectBalanceSource> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (BsSubjectBalanceSource row : rows) {
            row.setTranDate(runDate);
        }
        bsSubjectBalanceSourceDao.insertAddBatch(rows);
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
