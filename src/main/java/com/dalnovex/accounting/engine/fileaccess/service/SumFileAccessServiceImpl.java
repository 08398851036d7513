package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;
import com.dalnovex.accounting.engine.fileaccess.entity.SummaryDataModel;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 汇总文件核对：汇总文件在来源系统的交换区目录中，每行记一个明细文件(同目录)的文件名、行数与大小。
 * 文件检查登记(bs_file_check)结束标志：N 待处理，I 结束，E 核对不符；明细文件核对相符后完成标志为Y(可导入)
 */
@Service
public class SumFileAccessServiceImpl implements SumFileAccessService {

    private static final Logger log = LoggerFactory.getLogger(SumFileAccessServiceImpl.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemService;
    @Resource
    private GlStor glStor;

    @Override
    public void fileCheck(String sumFileType, String detailFileType) {
        // Delegates with a null system id.
        fileCheck(sumFileType, detailFileType, null);
    }

    @Override
    public void fileCheck(String sumFileType, String detailFileType, String systemId) {
        // A null summary type means the detail files have no summary, so only their presence is
        // checked.
        if (sumFileType == null) {
            detailFileCheck(detailFileType, systemId);
            return;
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        List<String> errors = new ArrayList<>();
        // Only summary records with end flag "N" for the run date are taken. Their detail records
        // are fetched whatever their end flag.
        for (BsFileCheck sumCheck : fileChecks(systemId, sumFileType, runDate, "N")) {
            List<BsFileCheck> detailChecks = fileChecks(sumCheck.getSystemId(), detailFileType, runDate, null);
            int rows = 0;
            String error = null;
            try {
                // A system with no detail record counts as a mismatch. The exception is caught
                // below, so the summary is still recorded as E.
                if (detailChecks.isEmpty()) {
                    throw Exceptions.createException("BASE0005");
                }
                String sumFileName = bsFileCheckDao.forDateChange(sumCheck).getFileName();
                for (String sumFile : fileSystemService.listFiles(sumFileName, sumFileType, sumCheck.getSystemId())) {
                    for (SummaryDataModel line : FileUtil.readFileToList(sumFile, SummaryDataModel.class, 0, Integer.MAX_VALUE)) {
                        // The counts add up over all lines of all summary files. For example,
                        // lines recording 100 and 250 give 350, which is stored as num on the
                        // summary and on every detail record.
                        rows += detailRows(Paths.get(sumFile).resolveSibling(line.getDetailFileName()), line, detailFileType,
                                sumCheck.getSystemId());
                    }
                }
            } catch (RuntimeException e) {
                log.error("汇总文件核对不符 {} {}", sumCheck.getSystemId(), sumFileType, e);
                error = e.getMessage();
            }
            // The summary's ok flag is passed as null, and the record's own comment says null
            // leaves that flag unchanged. The detail records keep their end flag on success.
            record(sumCheck, error == null ? "I" : "E", null, rows);
            for (BsFileCheck detailCheck : detailChecks) {
                record(detailCheck, error == null ? null : "E", error == null ? "Y" : "N", rows);
            }
            if (error != null) {
                errors.add(sumCheck.getSystemId() + ":" + error);
            }
        }
        // The throw comes after the loop so that every system's records are written first. The
        // message joins "system:message" entries with ";".
        if (BusiUtil.isNotNull(errors)) {
            throw Exceptions.createException("SUMFILE0002", String.join(";", errors));
        }
    }

    /**
     * 无汇总文件的明细文件：交换区有该文件即可导入
     */
    private void detailFileCheck(String detailFileType, String systemId) {
        List<String> errors = new ArrayList<>();
        // Only detail records with end flag "N" for the run date are checked.
        for (BsFileCheck detailCheck : fileChecks(systemId, detailFileType, glStor.getGlSystem().getRunDate(), "N")) {
            try {
                String fileName = bsFileCheckDao.forDateChange(detailCheck).getFileName();
                int rows = 0;
                for (String file : fileSystemService.listFiles(fileName, detailFileType, detailCheck.getSystemId())) {
                    // Rows are summed over every file listed for the record's name.
                    rows += (int) FileUtil.getFileRowCount(file, Object.class);
                }
                record(detailCheck, null, "Y", rows);
            } catch (RuntimeException e) {
                log.error("明细文件核对不符 {} {}", detailCheck.getSystemId(), detailFileType, e);
                // A failure records 0 rows, whatever was counted so far.
                record(detailCheck, "E", "N", 0);
                errors.add(detailCheck.getSystemId() + ":" + e.getMessage());
            }
        }
        if (BusiUtil.isNotNull(errors)) {
            throw Exceptions.createException("SUMFILE0002", String.join(";", errors));
        }
    }

    /**
     * Null arguments are set on the query as they are.
     */
    private List<BsFileCheck> fileChecks(String systemId, String fileType, Date runDate, String endFlag) {
        BsFileCheck query = new BsFileCheck();
        query.setSystemId(systemId);
        query.setFileType(fileType);
        query.setTranDate(runDate);
        query.setEndFlag(endFlag);
        return bsFileCheckDao.selectBatchFileCheck(query);
    }

    /**
     * 明细文件的行数(空行不计)，与汇总行所记不符时抛出异常
     */
    private static int detailRows(Path detailFile, SummaryDataModel line, String detailFileType, String systemId) {
        if (!Files.exists(detailFile)) {
            throw Exceptions.createException("FILE0001", detailFileType, systemId, line.getDetailFileName());
        }
        int rows;
        try (Stream<String> lines = Files.lines(detailFile)) {
            // Only lines that are fully empty are skipped, so lines holding just spaces are
            // counted. For example, "a", "" and "b" count as 2.
            rows = (int) lines.filter(text -> !text.isEmpty()).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A missing recorded count is also a mismatch. For example, a line recording 250 against
        // 248 counted throws SUMFILE0001 with both numbers.
        if (line.getDetailFileRows() == null || line.getDetailFileRows().intValue() != rows) {
            throw Exceptions.createException("SUMFILE0001", line.getDetailFileName(), rows, line.getDetailFileRows());
        }
        return rows;
    }

    /**
     * 登记核对结果：结束标志、完成标志(为空不变)与明细行数
     */
    private void record(BsFileCheck fileCheck, String endFlag, String okFlag, int rows) {
        // A fresh entity is used, keyed only by seqNo, so the update carries just these four
        // fields and not the rest of the loaded record.
        BsFileCheck result = new BsFileCheck();
        result.setSeqNo(fileCheck.getSeqNo());
        result.setEndFlag(endFlag);
        result.setOkFlag(okFlag);
        result.setNum(rows);
        bsFileCheckDao.update(result);
    }
}
