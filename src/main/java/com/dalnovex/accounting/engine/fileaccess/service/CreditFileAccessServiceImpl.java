package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlCreditSource;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlCreditDao;
import com.dalnovex.accounting.engine.fileaccess.api.CreditFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 免税信贷明细文件接入：文件在来源系统的交换区目录中，由文件检查登记(bs_file_check)指明；汇总核对相符(完成标志Y)、
 * 未导入(结束标志N)的文件可导入，读完结束标志为I。文件的行登记在gl_credit_source
 */
@Service
public class CreditFileAccessServiceImpl implements CreditFileAccessService {

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemService;
    @Resource
    private SftpProperties sftpProperties;
    @Resource
    private GlStor glStor;
    @Resource
    private GlCreditDao glCreditDao;

    @Override
    public List<String> remoteFiles(String fileType) {
        List<String> files = new ArrayList<>();
        for (BsFileCheck fileCheck : fileChecks(null, fileType, "N", "Y")) {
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
    public List<GlCreditSource> analyseFile(String remoteFile, int offset, int pageSize) {
        String systemId = systemOf(remoteFile);
        Path localFile = localDir(systemId).resolve(Paths.get(remoteFile).getFileName());
        List<GlCreditSource> rows = FileUtil.readFileToList(localFile.toString(), GlCreditSource.class, offset, pageSize);
        if (rows.isEmpty()) {
            // 文件读完：该系统当日的明细文件导入结束
            for (BsFileCheck fileCheck : fileChecks(systemId, FileTypeEnum.EOD_VAT_REL.getCode(), null, null)) {
                BsFileCheck ended = new BsFileCheck();
                ended.setSeqNo(fileCheck.getSeqNo());
                ended.setEndFlag("I");
                bsFileCheckDao.update(ended);
            }
        }
        return rows;
    }

    @Override
    public void businessDeal(List<GlCreditSource> rows) {
        glCreditDao.insertAddBatch(rows);
    }

    private List<BsFileCheck> fileChecks(String systemId, String fileType, String endFlag, String okFlag) {
        BsFileCheck query = new BsFileCheck();
        query.setSystemId(systemId);
        query.setFileType(fileType);
        query.setTranDate(glStor.getGlSystem().getRunDate());
        query.setEndFlag(endFlag);
        query.setOkFlag(okFlag);
        return bsFileCheckDao.selectBatchFileCheck(query);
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
