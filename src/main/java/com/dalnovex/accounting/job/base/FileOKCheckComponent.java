/*
 * Polls one source system for its ".ok" marker file for the transaction date. It records the
 * outcome on the BsFileCheck row and in one check-detail row, and reports whether transaction
 * processing should go on. okCheck runs in its own transaction, so these writes commit or roll
 * back apart from the caller.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * Description: OK文件轮询
 * <p>
 */
@Component
public class FileOKCheckComponent {

    private static final Logger log = LoggerFactory.getLogger(FileOKCheckComponent.class);

    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    /**
     * Returns true only when the OK file arrives and the system's timeFlag is non-empty and not
     * "N"; every other path returns false. Earlier detail rows with the same file name are deleted
     * before the insert, so repeated polls leave one row per OK file.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = RuntimeException.class)
    public Boolean okCheck(Map<String, GlSourceSystemDef> glSourceSystemDefMap, BsFileCheck fileCheck, String localFilePath) {
        Boolean isTran = true;
        // The map is keyed by system id. An unknown system throws before anything is written.
        GlSourceSystemDef sourceSystemDef = glSourceSystemDefMap.get(fileCheck.getSystemId());
        if (BusiUtil.isNull(sourceSystemDef)) {
            // 未获取到数据源系统定义
            throw Exceptions.createException("BASE0007", new Object[]{fileCheck.getSystemId()});
        }
        String sysTemRunDate = BusiUtil.convertDate2Str(fileCheck.getTranDate());
        BsFileCheckDetail bsFileCheckDetailok = new BsFileCheckDetail();
        bsFileCheckDetailok.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        // The file name is systemId, "_", the formatted tran date and ".ok". The check row's
        // okFileName serves as the remote directory prefix.
        String okfileName = fileCheck.getSystemId() + "_" + sysTemRunDate + ".ok";
        String okFilePath = fileCheck.getOkFileName() + okfileName;
        Date startDateOk = new Date();
        // OK-file detail rows always carry seqNo and batchNo "0" and num 0.
        bsFileCheckDetailok.setSeqNo("0");
        bsFileCheckDetailok.setBatchNo("0");
        bsFileCheckDetailok.setNum(0);
        bsFileCheckDetailok.setStartDate(startDateOk);
        bsFileCheckDetailok.setFileName(okFilePath);
        bsFileCheckDetailok.setLocalFileName(okFilePath);
        fileCheck.setStartDate(startDateOk);
        try {
            // A null result means the file has not arrived yet. This is handled apart from a
            // thrown error, though both end with the same flags.
            File file = this.fileSystemServiceImpl.isDownloadFile(okFilePath, localFilePath, fileCheck.getSystemId());
            if (BusiUtil.isNotNull(file)) {
                bsFileCheckDetailok.setEndDate(new Date());
                bsFileCheckDetailok.setLocalFileName(file.getAbsolutePath());
                bsFileCheckDetailok.setStatus("Y");
                // A null or empty timeFlag is treated like "N". The null test runs before
                // length(), so length() is called only on a non-null value.
                if (("N".equals(sourceSystemDef.getTimeFlag())) || (Objects.isNull(sourceSystemDef.getTimeFlag())) || (sourceSystemDef.getTimeFlag().length() == 0)) {
                    fileCheck.setRunningFlag("N");
                    fileCheck.setOkFlag("Y");
                    isTran = false;
                } else {
                    fileCheck.setRunningFlag("Y");
                    fileCheck.setOkFlag("Y");
                    isTran = true;
                }
            } else {
                bsFileCheckDetailok.setEndDate(new Date());
                bsFileCheckDetailok.setStatus("N");
                // Not-received and failure both reset startDate and set the end, running and OK
                // flags to "N".
                fileCheck.setStartDate(new Date());
                fileCheck.setEndFlag("N");
                fileCheck.setRunningFlag("N");
                fileCheck.setOkFlag("N");
                isTran = false;
            }
        } catch (Exception e) {
            bsFileCheckDetailok.setEndDate(new Date());
            bsFileCheckDetailok.setStatus("N");
            bsFileCheckDetailok.setErrorDesc(e.getMessage());
            // Falls back to toString() when there is no message, so errorDesc is non-null for the
            // length check below.
            if (BusiUtil.isNull(e.getMessage())) {
                bsFileCheckDetailok.setErrorDesc(e.toString());
            }

            // Descriptions over 4000 characters are cut to 3000. For example, 4500 characters
            // become 3000, while 3500 are kept whole.
            if (bsFileCheckDetailok.getErrorDesc().length() > 4000) {
                bsFileCheckDetailok.setErrorDesc(bsFileCheckDetailok.getErrorDesc().substring(0, 3000));
            }
            fileCheck.setStartDate(new Date());
            fileCheck.setEndFlag("N");
            fileCheck.setRunningFlag("N");
            fileCheck.setOkFlag("N");
            isTran = false;
            log.error(e.getMessage());
        }
        // Reached on every path except the unknown-system throw, because the catch block swallows
        // download errors.
        this.bsFileCheckDao.update("updateBySystemAndFileTypeOK", fileCheck);
        this.bsFileCheckDetailDao.delete("deleteByFileName", bsFileCheckDetailok);
        this.bsFileCheckDetailDao.insert(bsFileCheckDetailok);
        return isTran;
    }
}
