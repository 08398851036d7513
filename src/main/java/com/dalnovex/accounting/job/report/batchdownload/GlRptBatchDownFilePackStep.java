/*
 * Packs the report files of each batch download request into one zip archive, uploads it and
 * records the outcome. beforeSegment loads lookup tables into the step context as code-to-name
 * maps, which packZipFile later reads to build readable entry names. For each batch record,
 * writeChunk calls packZipFile to fetch every detail's report file, add it to the zip through
 * compress and mark each detail S or F. packZipFile then sets the batch status from those counts.
 * The zip is uploaded when the status is Z or B, the local copy is removed when remote storage is
 * in use, and the batch row is updated last.
 */
package com.dalnovex.accounting.job.report.batchdownload;

import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlFmCurrency;
import com.dalnovex.accounting.dbmodel.GlRptBatchDetail;
import com.dalnovex.accounting.dbmodel.GlRptBatchFileDetail;
import com.dalnovex.accounting.dbmodel.GlRptBatchTran;
import com.dalnovex.accounting.dbmodel.GlRptDefine;
import com.dalnovex.accounting.dbmodel.GlRptFreq;
import com.dalnovex.accounting.engine.dao.impl.GlRptBatchDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlRptBatchTranDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BusiUtil;
import com.dalnovex.comet.dao.DaoSupport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 批量下载打包步骤
 */
@Service("glRptBatchDownFilePackStep")
public class GlRptBatchDownFilePackStep extends BaseSegmentStep<GlRptBatchTran, GlRptBatchTran> {

    private static final Logger log = LoggerFactory.getLogger(GlRptBatchDownFilePackStep.class);

    /**
     * isNotNasSamePath decides whether report files are downloaded and the zip uploaded, or
     * whether files are read directly by path.
     */
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;
    @Resource
    private GlRptBatchFileDetailDao glRptBatchFileDetailDao;
    @Resource
    private GlRptBatchDetailDao glRptBatchDetailDao;
    @Resource
    private GlRptBatchTranDao glRptBatchTranDao;
    @Resource
    private DaoSupport daoSupport;

    /**
     * The maps stored here under ccyMap, rptMap and freqMap are read back by packZipFile under the
     * same keys, so the names must match on both sides.
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        // 本地缓存
        List<GlFmBranch> fmBranchList = daoSupport.selectList(new GlFmBranch());
        // Collectors.toMap throws on a duplicate key or a null value, so either fails the whole
        // step.
        Map<String, String> branchMap = fmBranchList.stream().collect(Collectors.toMap(GlFmBranch::getBranch, GlFmBranch::getBranchName));
        stepContext.setParam("branchMap", branchMap);
        // 本地缓存
        List<GlFmCurrency> fmCurrencies = daoSupport.selectList(new GlFmCurrency());
        Map<String, String> ccyMap = fmCurrencies.stream()
                .collect(Collectors.toMap(GlFmCurrency::getCcy, GlFmCurrency::getCcyDesc));
        List<GlBusinessUnit> fmBusinessUnits = daoSupport.selectList(new GlBusinessUnit());
        // Business unit descriptions share the currency map, so a detail's ccy value resolves
        // against either table; a business unit code equal to a currency code overwrites that
        // currency's description.
        fmBusinessUnits.stream().forEach(it -> ccyMap.put(it.getBusinessUnit(), it.getBusinessUnitDesc()));
        stepContext.setParam("ccyMap", ccyMap);
        // 本地缓存
        List<GlRptDefine> glRptDefines = daoSupport.selectList(new GlRptDefine());
        Map<String, String> rptMap = glRptDefines.stream().collect(Collectors.toMap(GlRptDefine::getReportId, GlRptDefine::getReportName));
        stepContext.setParam("rptMap", rptMap);
        List<GlRptFreq> freqs = daoSupport.selectList(new GlRptFreq());
        Map<String, String> freqMap = freqs.stream()
                .collect(Collectors.toMap(GlRptFreq::getFreqNo, GlRptFreq::getFreqDesc));
        stepContext.setParam("freqMap", freqMap);
        super.beforeSegment(stepContext);
    }

    /**
     * Failures caught during packing or upload are recorded on that batch's update object rather
     * than thrown, so the loop goes on to the next batch.
     */
    public void writeChunk(StepContext stepContext, List<GlRptBatchTran> item) {
        for (GlRptBatchTran batchTran : item) {
            GlRptBatchTran batchTranUpd = new GlRptBatchTran();
            batchTranUpd.setBatchNo(batchTran.getBatchNo());
            // Starts at Z; packZipFile may change it to F or B, and only a batch still at Z is
            // promoted to S after a successful upload.
            batchTranUpd.setBatchStatus("Z");
            File zipFile = new File(batchTran.getLocalFilePath(), batchTran.getLocalFileName());
            // 本地打包文件
            packZipFile(stepContext, zipFile, batchTran, batchTranUpd);
            // 上传打包文件
            if (BusiUtil.strIn(batchTranUpd.getBatchStatus(), new String[]{"Z", "B"})) {
                boolean uploadFile = true;
                // When isNotNasSamePath is false nothing is uploaded and uploadFile stays true, so
                // the batch proceeds as if uploaded.
                if (fileSystemServiceImpl.isNotNasSamePath()) {
                    uploadFile = fileSystemServiceImpl.uploadFile(batchTran.getResultFilePath(), zipFile, "GLS");
                }
                if (!uploadFile) {
                    batchTranUpd.setBatchStatus("F");
                    batchTranUpd.setErrorDesc("报表文件上传失败!");
                } else {
                    // B keeps its partial-success status after upload; only Z becomes S.
                    if (BusiUtil.isEquals(batchTranUpd.getBatchStatus(), "Z")) {
                        batchTranUpd.setBatchStatus("S");
                    }
                }
            }
            // The local zip is removed whatever the final status, but only when remote storage is
            // in use; a failed delete is only logged.
            if (fileSystemServiceImpl.isNotNasSamePath() && zipFile.exists()) {
                try {
                    if (!zipFile.delete()) {
                        log.error("临时文件清理失败");
                    }
                } catch (Exception e) {
                    log.error("临时文件清理失败:", e);
                }
            }
            // Set last so the row gets the final status, counts and error text in a single update.
            batchTranUpd.setEndTime(DateUtils.getDateTime());
            glRptBatchTranDao.update(batchTranUpd);
        }
    }


    /**
     * Reports its outcome through batchTranUpd instead of a return value; writeChunk relies on the
     * status left there.
     */
    private void packZipFile(StepContext stepContext, File zipFile, GlRptBatchTran batchTran, GlRptBatchTran batchTranUpd) {
        // 明细列表
        List<GlRptBatchDetail> batchDetails = glRptBatchDetailDao.getDetailByBatchNo(batchTran.getBatchNo());
        // An empty detail list fails the batch before any directory or zip is created, and no
        // detail rows are updated.
        if (BusiUtil.isNull(batchDetails)) {
            batchTranUpd.setBatchStatus("F");
            batchTranUpd.setErrorDesc("下载明细列表为空!");
            return;
        }
        // Per-batch temp directory, named by batch number, holds downloaded report files and the
        // failure list.
        String localFileTmpPath = batchTran.getLocalFilePath() + File.separator + batchTran.getBatchNo() + File.separator;
        File localFileTmpDir = new File(localFileTmpPath);
        // These maps come from beforeSegment; if it did not run, the get calls below throw
        // NullPointerException.
        Map<String, String> ccyMap = (Map<String, String>) stepContext.getParam("ccyMap");
        Map<String, String> rptMap = (Map<String, String>) stepContext.getParam("rptMap");
        Map<String, String> freqMap = (Map<String, String>) stepContext.getParam("freqMap");

        if (!localFileTmpDir.exists()) {
            localFileTmpDir.mkdirs();
        }
        // 生成目标文件
        ZipOutputStream zipOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            // Entry names are encoded as GBK, so the Chinese names in entry paths are stored in
            // that charset.
            zipOutputStream.setEncoding("GBK");
            // All entry bytes pass through this buffer into the zip stream; compress flushes it
            // after each file so no bytes spill into the next entry.
            bufferedOutputStream = new BufferedOutputStream(zipOutputStream);
            List<String> errorList = new ArrayList<>();
            for (GlRptBatchDetail batchDetail : batchDetails) {
                // Each lookup falls back to the raw code when the map has no description for it.
                String rptName = (String) BusiUtil.nvl(rptMap.get(batchDetail.getTabNo()), batchDetail.getTabNo());
                String ccyName = (String) BusiUtil.nvl(ccyMap.get(batchDetail.getCcy()), batchDetail.getCcy());
                String freqName = (String) BusiUtil.nvl(freqMap.get(batchDetail.getFreqType()), batchDetail.getFreqType());
                String path = rptName;
                // Pack mode B groups files in one folder per branch; any other mode groups them by
                // report name.
                if (BusiUtil.isEquals(batchTran.getPackMode(), "B")) {
                    path = batchDetail.getBranch();
                }
                // Example: branch 01, report id R1, frequency M, currency CNY and export type
                // xlsx, none of which have descriptions, give 01-R1-M-CNY-<date>.xlsx.
                String name = new StringBuilder(batchDetail.getBranch()).append("-").append(rptName)
                        .append("-").append(freqName).append("-").append(ccyName).append("-")
                        .append(BusiUtil.convertDate2Str(batchDetail.getReportDate())).append(".").append(batchDetail.getExportType()).toString();
                // A missing file record, or one not at status S, marks the detail F and lists its
                // name without adding anything to the zip.
                GlRptBatchFileDetail fileDetail = glRptBatchFileDetailDao.getFileDetailFromBatchDetail(batchDetail);
                if (BusiUtil.isNull(fileDetail)) {
                    batchDetail.setBatchStatus("F");
                    batchDetail.setErrorDesc("下载记录不存在");
                    errorList.add(name);
                    continue;
                }
                if (BusiUtil.isNotEquals(fileDetail.getFileStatus(), "S")) {
                    batchDetail.setBatchStatus("F");
                    batchDetail.setErrorDesc("报表下载失败");
                    errorList.add(name);
                    continue;
                }
                File localRptFile = null;
                try {
                    // With remote storage the file is downloaded into the temp directory;
                    // otherwise it is read in place from its remote path.
                    if (fileSystemServiceImpl.isNotNasSamePath()) {
                        localRptFile = fileSystemServiceImpl.isDownloadFile(fileDetail.getRemoteFilePath() + File.separator + fileDetail.getRemoteFileName(), localFileTmpPath, "GLS");
                    } else {
                        localRptFile = new File(fileDetail.getRemoteFilePath() + File.separator + fileDetail.getRemoteFileName());
                    }
                    // Any exception here fails only this detail, and the loop continues with the
                    // next one.
                    compress(zipOutputStream, bufferedOutputStream, localRptFile, path, name);
                    batchDetail.setBatchStatus("S");
                } catch (Exception e) {
                    batchDetail.setBatchStatus("F");
                    batchDetail.setErrorDesc("报表文件获取/压缩失败:" + e.getMessage());
                    log.error("error:", e);
                    errorList.add(name);
                }

            }
            // Failed names are written one per line as GBK with CRLF endings into a CSV added at
            // the zip root; an error here is only logged and does not change the batch status.
            if (BusiUtil.isNotNull(errorList)) {
                File errorFile = new File(localFileTmpPath, "下载失败列表.csv");
                try (FileOutputStream fos = new FileOutputStream(errorFile)) {
                    for (String err : errorList) {
                        fos.write(err.getBytes("GBK"));
                        fos.write("\r\n".getBytes());
                    }
                    fos.flush();
                    compress(zipOutputStream, bufferedOutputStream, errorFile, "", errorFile.getName());
                } catch (Exception e) {
                    log.error("失败列表清单写入失败:", e);
                }
            }
        } catch (IOException e) {
            batchTranUpd.setBatchStatus("F");
            batchTranUpd.setErrorDesc(e.getMessage());
            log.error("error:", e);
        } finally {
            try {
                // Closing the buffered stream also closes the zip stream beneath it, which
                // finishes the archive; the zip stream is closed directly only when the buffer was
                // never created.
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                } else if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
                // The temp directory, including the failure CSV, is removed only when remote
                // storage is in use.
                if (fileSystemServiceImpl.isNotNasSamePath()) {
                    deleteTmpDir(localFileTmpDir);
                }
            } catch (Exception e) {
                log.error("清理临时目录异常:", e);
            }
        }
        // 更新打包明细
        glRptBatchDetailDao.updateAddBatch(batchDetails);

        // Counts are set only while the batch is still Z. Example: 5 details with 2 failures give
        // B, failNum 2, succNum 3; 5 of 5 failing gives F; 0 failures leaves Z for writeChunk to
        // promote.
        if (BusiUtil.isEquals(batchTranUpd.getBatchStatus(), "Z")) {
            int totalNum = batchDetails.size();
            long failNum = batchDetails.stream().filter(it -> BusiUtil.isEquals(it.getBatchStatus(), "F")).count();
            int succNum = (int) (totalNum - failNum);
            if (failNum > 0 && failNum < totalNum) {
                batchTranUpd.setBatchStatus("B");
                batchTranUpd.setErrorDesc("报表下载部分成功!");
            } else if (failNum == totalNum) {
                batchTranUpd.setBatchStatus("F");
                batchTranUpd.setErrorDesc("报表下载全部失败!");
            }
            batchTranUpd.setFailNum(new Integer((int) failNum));
            batchTranUpd.setTotalNum(new Integer(totalNum));
            batchTranUpd.setSuccNum(new Integer(succNum));
        }
    }

    /**
     * Children are deleted before their directory, because File.delete fails on a non-empty
     * directory; each failure is logged and the rest continue.
     */
    private void deleteTmpDir(File file) {
        if (file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                deleteTmpDir(listFile);
            }
        }
        if (!file.delete()) {
            log.error("循环删除目录与文件失败");
        }
    }

    /**
     * Copies sourceFile into a new entry in 1024-byte reads through buff; the final flush moves
     * the bytes into this entry before the caller opens the next one or closes the stream.
     */
    public void compress(ZipOutputStream out, BufferedOutputStream buff, File sourceFile, String path, String name) throws IOException {
        // The entry path uses the zip separator "/", and an empty path puts the entry at the root.
        out.putNextEntry(new ZipEntry(path.isEmpty() ? name : path + "/" + name));
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile)) {
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = fileInputStream.read(bytes)) != -1) {
                buff.write(bytes, 0, len);
            }
            buff.flush();
        }
    }


}
