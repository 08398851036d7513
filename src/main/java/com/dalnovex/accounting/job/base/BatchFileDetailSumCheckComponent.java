/*
 * Reconciles a day's end-of-day transaction files: for each summary check row it downloads the
 * summary file, totals the counts it declares, then downloads every detail file listed under the
 * matching detail check's remote directory and counts their rows. exe drives the work for each
 * summary row and hands each summary/detail pair to isFileNumEquals. isFileNumEquals writes
 * BsFileCheckDetail records and sets end flags on both check rows, and exe then persists every
 * returned check row in a single update. Large detail files may be split locally and the pieces
 * uploaded; when every upload succeeds, a record list that accounts for the pieces is stored
 * instead of the one-record-per-file list.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.repository.BsFileCheckRepo;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.AllFileCheck;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.accounting.util.file.FileProUtil;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 日终流水获取文件总数核对
 */
@Component
public class BatchFileDetailSumCheckComponent {
    private static final Logger log = LoggerFactory.getLogger(BatchFileDetailSumCheckComponent.class);

    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;
    @Resource private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource private GlStor glStor;
    @Resource
    private SftpProperties config;
    @Resource
    private BsFileCheckRepo bsFileCheckRepo;

    /**
     * Handles every summary check row found for sumFileType and the context's systemId, on the
     * date DateUtils.getLastDay derives from the system's next run date.
     */
    public void exe(NormalStepContext batchContext, String sumFileType, String fileType) {
        String systemId = (String) batchContext.getParam("systemId");
        Date nextRunDate = glStor.getGlSystem().getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        List<BsFileCheck> bsFileCheckList = new ArrayList<BsFileCheck>();
        List<BsFileCheck> bsFileCheckPos = bsFileCheckRepo.getSumFileChecks(sumFileType, runDate, systemId);
        for(BsFileCheck sumFileCheck :bsFileCheckPos){
            List<BsFileCheck> bsFileChecks = new ArrayList<>();
            sumFileCheck.setStartDate(new Date());
            // The batch number is incremented as an integer string, so "3" becomes "4". A
            // non-numeric value throws NumberFormatException and aborts the run before any check
            // row is updated.
            sumFileCheck.setBatchNo(String.valueOf(Integer.parseInt(sumFileCheck.getBatchNo()) + 1));
            //是否有日终明细流水
            BsFileCheck detailFileCheck = bsFileCheckRepo.getDetailFileChecks(fileType, sumFileCheck.getTranDate(), sumFileCheck.getSystemId());
            // With no detail check row, only the summary row is returned, marked N, and the detail
            // side is left untouched.
            if(BusiUtil.isNull(detailFileCheck)) {
                sumFileCheck.setEndFlag("N");
                bsFileChecks.add(sumFileCheck);
            }else {
                // The detail row takes the summary's new batch number, so the detail records
                // written for both sides share it.
                detailFileCheck.setBatchNo(sumFileCheck.getBatchNo());
                detailFileCheck.setStartDate(new Date());
                //判断总文件数量是否相等
                bsFileChecks = isFileNumEquals(sumFileCheck, detailFileCheck,sumFileType);
            }
            bsFileCheckList.addAll(bsFileChecks) ;
        }
        // Rows gathered across all summary rows are written in one call after the loop, so no
        // check row is updated until every pair has been processed.
        bsFileCheckRepo.updateBsFileChecks(bsFileCheckList);
    }
    /**
     * Returns the check rows to update: the summary row alone when the summary file fails to
     * download or parse, otherwise both the summary and the detail row. Each early return inserts
     * only the summary's own detail record, while the full path inserts one batch of records
     * chosen by the upload outcome.
     */
    public List<BsFileCheck>  isFileNumEquals(BsFileCheck sumFileCheck, BsFileCheck detailCheckPo,String sumFileType) {
        List<BsFileCheck> bsFileCheckList = new ArrayList<BsFileCheck>();
        long num = 0;
        String errors = null;
        //根据文件类型获取文件类型缩写
        genFileType(detailCheckPo);
        String date;
        date = BusiUtil.convertDate2Str(sumFileCheck.getTranDate());
        // 明细文件总和验证sum文件
        String sumfileName = sumFileCheck.getSystemId() + "_" + sumFileType + date + ".txt";
        String sumFilePath =sumFileCheck.getFileName()+sumfileName;
        String sumLocalDownPath = sumFileCheck.getLocalFileName() + sumfileName;
        BsFileCheckDetail bsFileCheckDetailSum = new BsFileCheckDetail();
        bsFileCheckDetailSum.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        bsFileCheckDetailSum.setBatchNo(sumFileCheck.getBatchNo());
        bsFileCheckDetailSum.setSeqNo(sumFileCheck.getSeqNo());
        bsFileCheckDetailSum.setStartDate(new Date());
        bsFileCheckDetailSum.setFileName(sumFilePath);
        bsFileCheckDetailSum.setLocalFileName(sumLocalDownPath);
        //验证sum文件
        try {
            // If this download fails, the summary record gets status N and the summary row gets
            // end flag N. Only that record is inserted, and the detail row is not returned, so exe
            // leaves its flags unchanged.
            fileSystemServiceImpl.isDownloadFile(sumFilePath, sumFileCheck.getLocalFileName(), sumFileCheck.getSystemId());
            bsFileCheckDetailSum.setStatus("Y");
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("N");
            bsFileCheckDetailSum.setErrorDesc("1.1-日终流水获取文件总数核对：sum文件下载失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            sumFileCheck.setEndFlag("N");
            log.error(e.getMessage());
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(sumFileCheck);
            return bsFileCheckList;
        }

        //总文件数量获取
        try {
            // Every parsed line's count is added into num. The long total is cast to int when
            // stored on the summary row, but the comparison below uses the long value.
            List<AllFileCheck> allFileCheckPo =FileUtil.readFileToList(sumLocalDownPath, AllFileCheck.class,0 ,10);
            bsFileCheckDetailSum.setStatus("S");
            for(AllFileCheck allFileCheck:allFileCheckPo){
                num =  num + allFileCheck.getNum();
            }
            sumFileCheck.setNum((int)num);
        }catch (Exception e){
            bsFileCheckDetailSum.setStatus("F");
            bsFileCheckDetailSum.setErrorDesc("1.2-日终流水获取文件总数核对：sum文件解析失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            sumFileCheck.setEndFlag("F");
            log.error(e.getMessage());
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(sumFileCheck);
            return bsFileCheckList;
        }
        //获取明细文件下的文件路径
        List<String> files = null;
        try {
            // If the remote directory listing fails, both rows are returned, with the summary
            // flagged F and the detail flagged N.
            files = fileSystemServiceImpl.listFiles(detailCheckPo.getFileName(), detailCheckPo.getSystemId());
            bsFileCheckDetailSum.setEndDate(new Date());
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("F");
            bsFileCheckDetailSum.setErrorDesc("1.3-日终流水获取文件总数核对：sum文件对应的详细文件获取失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            sumFileCheck.setEndFlag("F");
            detailCheckPo.setEndFlag("N");
            log.error(e.getMessage());
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(sumFileCheck);
            bsFileCheckList.add(detailCheckPo);
            return bsFileCheckList;
        }
        String localDownPath;
        // Two record lists are kept. bsFileCheckDetailList holds the summary record plus one
        // record per original detail file. splitBsFileCheckDetailList holds the summary record,
        // the split pieces of large files and the record of each unsplit file. The upload step
        // below decides which list is inserted.
        List<BsFileCheckDetail> bsFileCheckDetailList = new ArrayList<>();
        bsFileCheckDetailList.add(bsFileCheckDetailSum);
        List<BsFileCheckDetail> splitBsFileCheckDetailList = new ArrayList<>();
        splitBsFileCheckDetailList.add(bsFileCheckDetailSum);
        int realNum;
        int allNum = 0;
        boolean flag = true;
        for(String file:files){
            BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
            bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
            bsFileCheckDetail.setStartDate(new Date());
            bsFileCheckDetail.setSeqNo(detailCheckPo.getSeqNo());
            bsFileCheckDetail.setFileName(file);
            bsFileCheckDetail.setSourceFileName(file);
            bsFileCheckDetail.setBatchNo(detailCheckPo.getBatchNo());
            //下载日终流水文件到本地路径
            try {
                // A failed download stops the loop at that file, so later files get no record and
                // allNum covers only the files before it. Because flag is false, both end flags
                // later become F, replacing the detail N set here.
                fileSystemServiceImpl.isDownloadFile(file, detailCheckPo.getLocalFileName(), detailCheckPo.getSystemId());
            } catch (Exception e) {
                bsFileCheckDetail.setStatus("N");
                bsFileCheckDetail.setErrorDesc("1.4-日终流水获取文件总数核对："+file+"文件下载失败");
                sumFileCheck.setEndFlag("F");
                detailCheckPo.setEndFlag("N");
                flag = false;
                log.error(e.getMessage());
                bsFileCheckDetail.setLocalFileName(detailCheckPo.getLocalFileName());
                bsFileCheckDetailList.add(bsFileCheckDetail);
                break;
            }

            String fileName;
            fileName = "";      //路径截取文件名称名
            //获取文件名称
            if (file.contains(File.separator)) {
                fileName = file.substring(file.lastIndexOf(File.separator) + 1);
            }
            localDownPath = detailCheckPo.getLocalFileName() + fileName;
            bsFileCheckDetail.setLocalFileName(localDownPath);
            realNum = 0;
            TwoTuple<Integer, List<String>> twoTuple = null ;
            try {
                // Splitting is attempted only when FileProUtil.splitFlag accepts the file against
                // the configured size and percent, and the row count then comes from the split
                // result. Any exception here leaves twoTuple null, so the file falls back to a
                // plain row count below.
                if (FileProUtil.splitFlag(localDownPath, config.getFileSplitSize(), config.getFileSplitPercent())) {
                    String splitPath = new File(detailCheckPo.getLocalFileName(), config.getFileSplitDir()).getAbsolutePath();
                    twoTuple = FileProUtil.split(localDownPath, splitPath, config.getFileSplitLines());
                    realNum = twoTuple.first;
                }
            }catch (Exception e){
                log.error("文件拆分处理异常,按照原逻辑处理--"+localDownPath,e);
            }
            if(Objects.nonNull(twoTuple)){
                List<String> splitFiles = twoTuple.second;
                // Each piece gets a remote target inside the split directory under the detail
                // row's remote directory and keeps the original remote file as its source. It
                // records config.getFileSplitLines() as its count rather than a counted value.
                String splitFilePath = new File(detailCheckPo.getFileName(), config.getFileSplitDir()).getAbsolutePath() ;
                for(String splitFile : splitFiles){
                    String splitFileName = new File(splitFile).getName();
                    BsFileCheckDetail splitBsFileCheckDetail = new BsFileCheckDetail();
                    splitBsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
                    splitBsFileCheckDetail.setStartDate(new Date());
                    splitBsFileCheckDetail.setSeqNo(detailCheckPo.getSeqNo());
                    splitBsFileCheckDetail.setBatchNo(detailCheckPo.getBatchNo());
                    splitBsFileCheckDetail.setStatus("Y");
                    splitBsFileCheckDetail.setEndDate(new Date());
                    splitBsFileCheckDetail.setFileName(new File(splitFilePath, splitFileName).getAbsolutePath());
                    splitBsFileCheckDetail.setSourceFileName(file);
                    splitBsFileCheckDetail.setLocalFileName(splitFile);
                    splitBsFileCheckDetail.setNum(config.getFileSplitLines());
                    splitBsFileCheckDetailList.add(splitBsFileCheckDetail);
                }
            }else {
                realNum = (int) FileUtil.getFileRowCount(localDownPath, BsGlPost.class);
            }
            bsFileCheckDetail.setNum(realNum);
            bsFileCheckDetail.setStatus("Y");
            bsFileCheckDetail.setEndDate(new Date());
            bsFileCheckDetailList.add(bsFileCheckDetail);
            // An unsplit file's own record is placed in the split list too, so that list still
            // covers every downloaded file.
            if(BusiUtil.isNull(twoTuple)){
                splitBsFileCheckDetailList.add(bsFileCheckDetail);
            }
            allNum += realNum;
        }
        sumFileCheck.setRealNum(allNum);
        sumFileCheck.setEndDate(new Date());
        detailCheckPo.setRealNum(allNum);
        detailCheckPo.setEndDate(new Date());
        // Example: if the summary lines declare 120 and the detail files count 118, flag turns
        // false. Every record in the per-file list then gets the message containing 120 and 118.
        if (num - allNum != 0) {
            flag = false;
            errors = "1对账文件总数总金额核对不通过：总数" + num + "详情：" + allNum;
        }
        boolean uploadResult = false ;
        if(flag){
            sumFileCheck.setEndFlag("I");
            detailCheckPo.setEndFlag("Y");

            try {
                // Only entries whose source name is set and differs from the target are uploaded,
                // and these are exactly the split pieces. The summary record has no source name
                // set, and an unsplit file's source equals its file name.
                for(BsFileCheckDetail bfcd : splitBsFileCheckDetailList){
                    String targetPath = bfcd.getFileName() ;
                    String srcPath = bfcd.getLocalFileName() ;
                    if(!(BusiUtil.isNull(bfcd.getSourceFileName())) && !BusiUtil.isEquals(targetPath , bfcd.getSourceFileName())){
                        // The loop stops at the first upload that returns false. When nothing was
                        // split, no upload runs and the plain list is inserted.
                        uploadResult = fileSystemServiceImpl.uploadFile(targetPath, new File(srcPath), detailCheckPo.getSystemId());
                        if(!uploadResult){
                            break;
                        }
                    }
                }
            }catch (Exception e){
                // An upload exception is treated like a false result, so the per-file list is
                // inserted.
                uploadResult = false ;
                log.error("拆分文件上传异常,按照原逻辑处理--" + splitBsFileCheckDetailList, e);
            }
        }else {
            sumFileCheck.setEndFlag("F");
            detailCheckPo.setEndFlag("F");
        }
        if(uploadResult){
            if (BusiUtil.isNotNull(errors)){
                for (BsFileCheckDetail bsFileCheckDetail : splitBsFileCheckDetailList){
                    bsFileCheckDetail.setErrorDesc(errors);
                }
            }
            bsFileCheckDetailDao.insertAddBatch(splitBsFileCheckDetailList);
        }else {
            if (BusiUtil.isNotNull(errors)){
                for (BsFileCheckDetail bsFileCheckDetail : bsFileCheckDetailList){
                    bsFileCheckDetail.setErrorDesc(errors);
                }
            }
            bsFileCheckDetailDao.insertAddBatch(bsFileCheckDetailList);
        }
        bsFileCheckList.add(sumFileCheck);
        bsFileCheckList.add(detailCheckPo);
        return bsFileCheckList ;
    }

    /**
     * Maps six long file type codes to four-letter abbreviations and returns any other code
     * unchanged. A null file type makes the switch throw NullPointerException.
     */
    public String genFileType(BsFileCheck checkPo) {
        String fileType = checkPo.getFileType();
        switch (checkPo.getFileType()) {
            case "EOD_TRAN_HIST":
                fileType = ("ETNH");
                break;
            case "EOD_SUM_TRAN_HIST":
                fileType =("ESTH");
                break;
            case "EOD_ACCT":
                fileType =("EACT");
                break;
            case "EOD_SUM_ACCT":
                fileType =("ESAT");
                break;
            case "EOD_POST_CHECK":
                fileType =("EPCK");
                break;
            case "EOD_SUM_POST_CHECK":
                fileType =("ESPC");
                break;
            default:
                break;
        }
        return fileType;
    }
}
