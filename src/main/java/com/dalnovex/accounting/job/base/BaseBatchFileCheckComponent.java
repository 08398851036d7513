/*
 * Reconciles one business day's summary ("sum") file against the detail files it describes,
 * recording the outcome in file-check and message-check tables. exe loads the sum-file check rows
 * for the day derived from the system's next run date and raises each row's batch number. It pairs
 * each row with its detail check row and hands both to isFileNumEquals. That method downloads and
 * parses the sum file and totals its counts, lets the subclass build BsMqCheck rows through
 * isEqual, then downloads, counts and, in one variant, splits and re-uploads each detail file. All
 * returned check rows are written back together by a single updateBsFileChecks call at the end of
 * exe.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.BsMqCheck;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsMqCheckDao;
import com.dalnovex.accounting.engine.repository.BsFileCheckRepo;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.AllFileCheck;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.accounting.util.file.FileProUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.batch.util.FileUtil;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseBatchFileCheckComponent extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(BaseBatchFileCheckComponent.class);

    public abstract AllFileCheck getSumAc(Map<String, Object> params);

    /**
     * Subclasses turn the parsed sum records into message-check rows; when the counts match, both
     * isFileNumEquals variants read the equal flag of element 0 of this result, so that path
     * expects a non-empty list.
     */
    public abstract List<BsMqCheck> isEqual(List<AllFileCheck> allFileCheckPos, Date glLogLastRunDate, Date glLogRunDates, String systemId);

    private static final String IS_MAKEDIR = "Y";

    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;

    @Resource
    private BsMqCheckDao bsMqCheckDao;

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Resource
    private GlStor glStor;

    @Resource
    private SftpProperties config;

    @Resource
    private BsFileCheckRepo bsFileCheckRepo;

    /**
     * For each sum-file check row of the derived run date, looks up the matching detail row by
     * file type, transaction date and system id, and collects the rows to update; nothing is
     * written to the check table until every row has been processed.
     */
    public void exe(NormalStepContext batchContext, final String sumFileType, final String fileType, final String systemId) {

        List<BsFileCheck> bsFileCheckList = new ArrayList<>();
        Date nextRunDate = glStor.getGlSystem().getNextRunDate();
        // runDate comes from the system's next run date through DateUtils.getLastDay and selects
        // which sum-file rows are loaded; isFileNumEquals derives the same date again for isEqual.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckRepo.getSumFileChecks(sumFileType, runDate, systemId);//sum文件
        for (BsFileCheck checkPo : bsFileCheckPos) {
            List<BsFileCheck> bsFileChecks = new ArrayList<>();
            checkPo.setStartDate(new Date());
            // Each attempt raises the batch number by one, e.g. "3" becomes "4"; a non-numeric or
            // null batch number throws here and aborts the run before any update is made.
            checkPo.setBatchNo(String.valueOf(Integer.parseInt(checkPo.getBatchNo()) + 1));
            BsFileCheck detailBsFileCheckPo = bsFileCheckRepo.getDetailFileChecks(fileType, checkPo.getTranDate(), checkPo.getSystemId());//获取详细核对数据
            // With no detail row to compare against, only the sum row is updated, flagged "N".
            if (BusiUtil.isNull(detailBsFileCheckPo)) {
                checkPo.setEndFlag("N");
                bsFileChecks.add(checkPo);//更新状态为失败
            } else {
                // The detail row shares the sum row's new batch number, so all log rows written in
                // this attempt carry the same batch.
                detailBsFileCheckPo.setBatchNo(checkPo.getBatchNo());
                bsFileChecks = isFileNumEquals(batchContext, checkPo, detailBsFileCheckPo, true);
                // This runs after the check and the row is already in the returned list when
                // isFileNumEquals added it; the early returns for download or parse failures leave
                // it out, so it is not updated in those cases.
                detailBsFileCheckPo.setStartDate(new Date());//获取数据成功，更新起始执行时间
            }
            bsFileCheckList.addAll(bsFileChecks);
        }
        bsFileCheckRepo.updateBsFileChecks(bsFileCheckList);
    }

    /**
     * Same flow as the three-argument variant, but large detail files are split into pieces, and
     * when the sum file's equal flag is not "Y" the pieces are uploaded and logged in place of the
     * originals.
     */
    public List<BsFileCheck> isFileNumEquals(NormalStepContext batchContext, final BsFileCheck checkPo,
                                                   BsFileCheck detailCheckPo, boolean addSplit) {
        List<BsMqCheck> bsMqCheckList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckList = new ArrayList<>();
        long num = 0;
        boolean ok = true;
        String errors = null;

        /** 1 校验日间流水对账文件总数 **/
        String date = BusiUtil.convertDate2Str(checkPo.getTranDate());
        // Sum file name is system id, "_", file type, date string and ".txt", e.g. system "A1"
        // with type "SUMPOST" gives "A1_SUMPOST" + date + ".txt"; paths are built by plain
        // concatenation, so the stored directories must end with a separator.
        String sumfileName = checkPo.getSystemId() + "_" + checkPo.getFileType() + date + ".txt";
        String sumFilePath = checkPo.getFileName() + sumfileName;
        String sumLocalDownPath = checkPo.getLocalFileName() + sumfileName;
        BsFileCheckDetail bsFileCheckDetailSum = new BsFileCheckDetail();//文件名在checkPo,detail表存放sum文件的日志
        bsFileCheckDetailSum.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        bsFileCheckDetailSum.setSeqNo(checkPo.getSeqNo());
        bsFileCheckDetailSum.setStartDate(new Date());
        bsFileCheckDetailSum.setFileName(sumFilePath);
        bsFileCheckDetailSum.setLocalFileName(sumLocalDownPath);
        bsFileCheckDetailSum.setBatchNo(checkPo.getBatchNo());
        try {
            // A download failure ends the check at once: only the sum log row is inserted and only
            // the sum row, flagged "N", is returned, so the detail row keeps its old state.
            fileSystemServiceImpl.isDownloadFile(sumFilePath, checkPo.getLocalFileName(), checkPo.getSystemId());
            bsFileCheckDetailSum.setStatus("Y");
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("N");
            bsFileCheckDetailSum.setErrorDesc("1.1-日间流水对账文件总数核对：sum文件下载失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            checkPo.setEndFlag("N");
            log.error("1.1-日间流水对账文件总数核对", e.getMessage());
            log.error("1.1-日间流水对账文件总数核对", String.valueOf(e));
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(checkPo);
            return bsFileCheckList;
        }

        //读取本地文件
        try {
            // Parsed records are summed into num; status "S" marks a parsed sum file, and any
            // exception here, including one from isEqual, becomes status and end flag "F".
            List<AllFileCheck> allFileCheckPo = FileUtil.readFileToList(sumLocalDownPath, AllFileCheck.class, 0, 10);
            bsFileCheckDetailSum.setStatus("S");

            for (AllFileCheck allFileCheck : allFileCheckPo) {
                // Expected total is the sum of every record's count, e.g. records of 100 and 250
                // give 350.
                num += allFileCheck.getNum();
            }

            GlSystem glSystem = glStor.getGlSystem();
            Date runDate = DateUtils.getLastDay(glSystem.getNextRunDate());

            //设置日间流水表各项值
            List<BsMqCheck> bsMqChecks = isEqual(allFileCheckPo, runDate, glSystem.getRunDate(), checkPo.getSystemId());
            bsMqCheckList.addAll(bsMqChecks);
            // The long total is narrowed to int for the sum row.
            checkPo.setNum((int) num);
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("F");
            bsFileCheckDetailSum.setErrorDesc("1.2-日间流水对账文件总数核对：sum文件解析失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            checkPo.setEndFlag("F");
            log.error("1.2-日间流水对账文件总数核对", e.getMessage());
            log.error("1.2-日间流水对账文件总数核对", String.valueOf(e));
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(checkPo);
            return bsFileCheckList;
        }
        List<String> files = null;
        try {
            // The remote detail directory is listed by the detail row's file type; failure flags
            // the sum row "F" and the detail row "N" and returns both.
            files = fileSystemServiceImpl.listFiles(detailCheckPo.getFileName(), detailCheckPo.getFileType(), checkPo.getSystemId());
            bsFileCheckDetailSum.setEndDate(new Date());
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("F");
            bsFileCheckDetailSum.setErrorDesc("1.3-日间流水对账文件总数核对：sum文件对应的详细文件获取失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            checkPo.setEndFlag("F");
            detailCheckPo.setEndFlag("N");
            log.error("1.3-日间流水对账文件总数核对", e.getMessage());
            log.error("1.3-日间流水对账文件总数核对", String.valueOf(e));
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(checkPo);
            bsFileCheckList.add(detailCheckPo);
            return bsFileCheckList;
        }
        // 将sum文件下的所有详细文件对应信息记录,存入bs_file_check表
        List<BsFileCheckDetail> bsFileCheckDetailList = new ArrayList<>();
        // The sum log row leads both lists; this one keeps each original detail file, and the next
        // keeps split pieces instead of originals. Which list is persisted depends on the upload
        // result.
        bsFileCheckDetailList.add(bsFileCheckDetailSum);// 先将之前sum文件校验的对象加入list

        //新增一个存放拆分内容的集合
        List<BsFileCheckDetail> splitBsFileCheckDetailList = new ArrayList<>();
        splitBsFileCheckDetailList.add(bsFileCheckDetailSum);// 先将之前sum文件校验的对象加入list

        int allNum = 0;

        for (String file : files) {//便利获取到的路径
            BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();//文件名在detail表,checkPo存放详细文件的日志
            bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
            bsFileCheckDetail.setStartDate(new Date());
            bsFileCheckDetail.setSeqNo(detailCheckPo.getSeqNo());
            bsFileCheckDetail.setFileName(file);
            bsFileCheckDetail.setSourceFileName(file);
            bsFileCheckDetail.setBatchNo(detailCheckPo.getBatchNo());
            try {
                // A failed download stops the loop, so later files are not counted and allNum is
                // partial; ok is false, so the run ends as "F" regardless of the totals.
                fileSystemServiceImpl.isDownloadFile(file, detailCheckPo.getLocalFileName(), checkPo.getSystemId());
            } catch (Exception e) {
                bsFileCheckDetail.setStatus("N");
                bsFileCheckDetail.setErrorDesc("1.4-日间流水对账文件总数核对：" + file + "文件下载失败");
                checkPo.setEndFlag("F");
                detailCheckPo.setEndFlag("N");
                ok = false;
                log.error("1.4-日间流水对账文件总数核对", e.getMessage());
                log.error("1.4-日间流水对账文件总数核对", String.valueOf(e));
                bsFileCheckDetailList.add(bsFileCheckDetail);
                break;
            }
            //获取文件本地路径
            String fileName = "";
            // Names are cut at the platform separator; a remote path without one leaves fileName
            // empty, so the local path becomes the bare local directory.
            if (file.contains(File.separator)) {
                fileName = file.substring(file.lastIndexOf(File.separator) + 1);
            }
            String localDownPath = detailCheckPo.getLocalFileName() + fileName;
            bsFileCheckDetail.setLocalFileName(localDownPath);//获取到的拆分前文件地址

            int realNum = 0;
            TwoTuple<Integer, List<String>> twoTuple = null;
            try {
                // 若本地文件大小超过设定值，则进行拆分处理
                if (FileProUtil.splitFlag(localDownPath, config.getFileSplitSize(), config.getFileSplitPercent())) {
                    //返回 【总条数，拆分后的文件】
                    String splitPath = new File(detailCheckPo.getLocalFileName(), config.getFileSplitDir()).getAbsolutePath();
                    twoTuple = FileProUtil.split(localDownPath, splitPath, config.getFileSplitLines());//拆分后的文件路径
                    // The row count returned by the split is used directly instead of recounting
                    // the pieces.
                    realNum = twoTuple.first;
                }
            } catch (Exception e) {
                log.error("文件拆分处理异常,按照原逻辑处理--" + localDownPath, e);
            }

            //从本地获取的拆分后路径
            if (BusiUtil.isNotNull(twoTuple)) {
                //获取同一批次的路径
                List<String> splitFiles = twoTuple.second;
                //获取拆分后上传地址 =  sftp/../../sftp/split/
                String splitFilePath = new File(detailCheckPo.getFileName(), config.getFileSplitDir()).getAbsolutePath();

                // Each piece gets its own log row whose remote name is the piece's file name under
                // the remote split directory, with the source file kept for the upload filter
                // below.
                for (String splitFile : splitFiles) {
                    String splitFileName = new File(splitFile).getName();
                    BsFileCheckDetail splitBsFileCheckDetail = new BsFileCheckDetail();
                    splitBsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
                    splitBsFileCheckDetail.setStartDate(new Date());
                    splitBsFileCheckDetail.setSeqNo(detailCheckPo.getSeqNo());
                    splitBsFileCheckDetail.setBatchNo(detailCheckPo.getBatchNo());
                    splitBsFileCheckDetail.setStatus("Y");

                    splitBsFileCheckDetail.setEndDate(new Date());
                    //拼接成原先路径进行拆分
                    splitBsFileCheckDetail.setFileName(new File(splitFilePath, splitFileName).getAbsolutePath());
                    splitBsFileCheckDetail.setSourceFileName(file);//设置split对应的源文件名称
                    splitBsFileCheckDetail.setLocalFileName(splitFile);
                    // Each piece records the configured lines-per-piece value rather than a count
                    // of that piece's own rows.
                    splitBsFileCheckDetail.setNum(config.getFileSplitLines());

                    //加入拆分后集合
                    splitBsFileCheckDetailList.add(splitBsFileCheckDetail);
                }
            } else {
                // Unsplit files are counted as BsGlPost rows whatever the detail file type.
                realNum = (int) FileUtil.getFileRowCount(localDownPath, BsGlPost.class);
            }

            bsFileCheckDetail.setNum(realNum);//设置条目详情
            bsFileCheckDetail.setStatus("Y");
            bsFileCheckDetail.setEndDate(new Date());
            bsFileCheckDetailList.add(bsFileCheckDetail);

            // Unsplit originals join the split list too, so they are still logged if that list is
            // persisted; their source equals their remote name, so the upload loop skips them.
            if (BusiUtil.isNull(twoTuple)) {
                //对于没有拆分原文件的进行添加
                splitBsFileCheckDetailList.add(bsFileCheckDetail);
            }

            allNum += realNum;
        } // 将sum文件下的所有详细文件总笔数对应信息记录,存入bs_file_check表

        /** 3 校验对账文件总数总金额 **/
        checkPo.setRealNum(allNum);
        detailCheckPo.setRealNum(allNum);
        // A count mismatch fails the check; a failed detail download has already set ok to false.
        if (num - allNum != 0) {
            ok = false;
            // E.g. num 350 against allNum 340 stores a message with both totals, later copied onto
            // every persisted log row.
            errors = "1对账文件总数总金额核对不通过：总数" + num + "详情：" + allNum;
        }

        boolean uploadResult = false;
        if (ok) {
            // "I" on the sum row when counts match; the detail row gets "I" too if the first
            // message-check row's equal flag is "Y", otherwise "Y" and the split pieces are
            // uploaded.
            checkPo.setEndFlag("I");//允许一个跑过
            if (BusiUtil.isNotNull(bsMqCheckList.get(0).getEqualFlag()) && BusiUtil.isEquals("Y", bsMqCheckList.get(0).getEqualFlag())) {
                detailCheckPo.setEndFlag("I");
            } else {
                detailCheckPo.setEndFlag("Y");

                try {
                    //有些内容没有从本地获取过来，无需覆盖目标上传路径
                    //拿到splitList集合进行新拆分文件上传
                    for (BsFileCheckDetail bfcd : splitBsFileCheckDetailList) {
                        String targetPath = bfcd.getFileName();
                        String srcPath = bfcd.getLocalFileName();
                        //针对sum文件不需要进行上传处理~
                        if (BusiUtil.isNull(bfcd.getSourceFileName()) || BusiUtil.isEquals(targetPath, bfcd.getSourceFileName())) {
                            continue;
                        }
                        // The first failed upload stops the loop and leaves uploadResult false, so
                        // the original-file list is persisted; with no pieces at all nothing is
                        // uploaded and the result stays false as well.
                        uploadResult = fileSystemServiceImpl.uploadFile(targetPath, new File(srcPath), detailCheckPo.getSystemId());
                        if (!uploadResult) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    uploadResult = false;
                    log.error("拆分文件上传异常,按照原逻辑处理--" + splitBsFileCheckDetailList, e);
                }
            }
        } else {
            checkPo.setEndFlag("F");
            detailCheckPo.setEndFlag("F");
        }

        //根据上传情况，进行成功的文件插入批量
        //如果上传成功，放入切割后的文件
        if (uploadResult) {
            if (BusiUtil.isNotNull(errors)) {
                for (BsFileCheckDetail bsFileCheckDetail : splitBsFileCheckDetailList) {
                    bsFileCheckDetail.setErrorDesc(errors);
                }
            }

            // Log rows are deleted by file name before insertion, so a rerun replaces earlier rows
            // for the same files instead of duplicating them.
            bsFileCheckDetailDao.deleteAddBatch("deleteByFileName", splitBsFileCheckDetailList);
            bsFileCheckDetailDao.insertAddBatch(splitBsFileCheckDetailList);
        } else {
            //插入批量日志
            if (BusiUtil.isNotNull(errors)) {
                for (BsFileCheckDetail bsFileCheckDetail : bsFileCheckDetailList) {
                    bsFileCheckDetail.setErrorDesc(errors);
                }
            }
            bsFileCheckDetailDao.deleteAddBatch("deleteByFileName", bsFileCheckDetailList);
            bsFileCheckDetailDao.insertAddBatch(bsFileCheckDetailList);
        }

        // Message-check rows are replaced through the "deleteOldDate" statement before the new
        // ones are inserted.
        bsMqCheckDao.deleteAddBatch("deleteOldDate", bsMqCheckList);
        bsMqCheckDao.insertAddBatch(bsMqCheckList);

        // Both rows are returned so the caller can persist their flags, counts and batch number.
        bsFileCheckList.add(checkPo);
        bsFileCheckList.add(detailCheckPo);
        return bsFileCheckList;
    }

    /**
     * Maps the two long transaction-history type codes to their short forms and returns any other
     * type unchanged; a null file type makes the switch throw NullPointerException.
     */
    public String genFileType(BsFileCheck checkPo) {
        String fileType = checkPo.getFileType();
        switch (checkPo.getFileType()) {
            case "INP_TRAN_HIST":
                fileType = "ITNH";
                break;
            case "INP_SUM_TRAN_HIST":
                fileType = "ISTH";
                break;
            default:

        }
        return fileType;
    }
    /**
     * Same sum-against-detail reconciliation without splitting or uploading, with the row class
     * chosen from the detail file type.
     */
    public List<BsFileCheck> isFileNumEquals(NormalStepContext batchContext, final BsFileCheck checkPo,
                                                   BsFileCheck detailCheckPo) {
        List<BsMqCheck> bsMqCheckList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckList = new ArrayList<>();
        long num = 0;
        boolean ok = true;
        String errors = null;

        /** 1 校验日间流水对账文件总数 **/
        String date = BusiUtil.convertDate2Str(checkPo.getTranDate());
        String sumfileName = checkPo.getSystemId() + "_" + checkPo.getFileType() + date + ".txt";
        String sumFilePath = checkPo.getFileName() + sumfileName;
        String sumLocalDownPath = checkPo.getLocalFileName() + sumfileName;
        BsFileCheckDetail bsFileCheckDetailSum = new BsFileCheckDetail();//文件名在checkPo,detail表存放sum文件的日志
        bsFileCheckDetailSum.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
        bsFileCheckDetailSum.setSeqNo(checkPo.getSeqNo());
        bsFileCheckDetailSum.setStartDate(new Date());
        bsFileCheckDetailSum.setFileName(sumFilePath);
        bsFileCheckDetailSum.setLocalFileName(sumLocalDownPath);
        bsFileCheckDetailSum.setBatchNo(checkPo.getBatchNo());
        try {
            fileSystemServiceImpl.isDownloadFile(sumFilePath, checkPo.getLocalFileName(), checkPo.getSystemId());
            bsFileCheckDetailSum.setStatus("Y");
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("N");
            bsFileCheckDetailSum.setErrorDesc("1.1-日间流水对账文件总数核对：sum文件下载失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            checkPo.setEndFlag("N");
            log.error("1.1-日间流水对账文件总数核对", e.getMessage());
            log.error("1.1-日间流水对账文件总数核对", String.valueOf(e));
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(checkPo);
            return bsFileCheckList;
        }

        //读取本地文件
        try {
            List<AllFileCheck> allFileCheckPo = FileUtil.readFileToList(sumLocalDownPath, AllFileCheck.class, 0, 10);
            bsFileCheckDetailSum.setStatus("S");

            for (AllFileCheck allFileCheck : allFileCheckPo) {
                num += allFileCheck.getNum();
            }

            GlSystem glSystem = glStor.getGlSystem();
            Date runDate = DateUtils.getLastDay(glSystem.getNextRunDate());

            //设置日间流水表各项值
            List<BsMqCheck> bsMqChecks = isEqual(allFileCheckPo, runDate, glSystem.getRunDate(), checkPo.getSystemId());
            bsMqCheckList.addAll(bsMqChecks);
            checkPo.setNum((int) num);
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("F");
            bsFileCheckDetailSum.setErrorDesc("1.2-日间流水对账文件总数核对：sum文件解析失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            checkPo.setEndFlag("F");
            log.error("1.2-日间流水对账文件总数核对", e.getMessage());
            log.error("1.2-日间流水对账文件总数核对", String.valueOf(e));
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(checkPo);
            return bsFileCheckList;
        }
        List<String> files = null;
        try {
            files = fileSystemServiceImpl.listFiles(detailCheckPo.getFileName(), detailCheckPo.getFileType(), checkPo.getSystemId());
            bsFileCheckDetailSum.setEndDate(new Date());
        } catch (Exception e) {
            bsFileCheckDetailSum.setStatus("F");
            bsFileCheckDetailSum.setErrorDesc("1.3-日间流水对账文件总数核对：sum文件对应的详细文件获取失败");
            bsFileCheckDetailSum.setEndDate(new Date());
            checkPo.setEndFlag("F");
            detailCheckPo.setEndFlag("N");
            log.error("1.3-日间流水对账文件总数核对", e.getMessage());
            log.error("1.3-日间流水对账文件总数核对", String.valueOf(e));
            bsFileCheckDetailDao.insert(bsFileCheckDetailSum);
            bsFileCheckList.add(checkPo);
            bsFileCheckList.add(detailCheckPo);
            return bsFileCheckList;
        }
        // 将sum文件下的所有详细文件对应信息记录,存入bs_file_check表
        List<BsFileCheckDetail> bsFileCheckDetailList = new ArrayList<>();
        bsFileCheckDetailList.add(bsFileCheckDetailSum);// 先将之前sum文件校验的对象加入list
        int allNum = 0;
        for (String file : files) {//便利获取到的路径
            BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();//文件名在detail表,checkPo存放详细文件的日志
            bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
            bsFileCheckDetail.setStartDate(new Date());
            bsFileCheckDetail.setSeqNo(detailCheckPo.getSeqNo());
            bsFileCheckDetail.setFileName(file);
            bsFileCheckDetail.setBatchNo(detailCheckPo.getBatchNo());
            try {
                fileSystemServiceImpl.isDownloadFile(file, detailCheckPo.getLocalFileName(), checkPo.getSystemId());
            } catch (Exception e) {
                // Here the failed file's log row is not added, so only the sum row and files
                // counted before it are logged.
                bsFileCheckDetail.setStatus("N");
                bsFileCheckDetail.setErrorDesc("1.4-日间流水对账文件总数核对：" + file + "文件下载失败");
                checkPo.setEndFlag("F");
                detailCheckPo.setEndFlag("N");
                ok = false;
                log.error("1.4-日间流水对账文件总数核对", e.getMessage());
                log.error("1.4-日间流水对账文件总数核对", String.valueOf(e));
                break;
            }
            //获取文件本地路径
            String fileName = "";
            // This variant cuts names at '/' whatever the platform separator is.
            if (file.contains("/")) {
                fileName = file.substring(file.lastIndexOf('/') + 1);
            }
            String localDownPath = detailCheckPo.getLocalFileName() + fileName;
            bsFileCheckDetail.setLocalFileName(localDownPath);
            int realNum = 0;

            // Types containing "POST" are counted as BsGlPost rows, checked before "TRAN"; a type
            // matching neither counts as 0 rows.
            if (detailCheckPo.getFileType().contains("POST")) {
                realNum = (int) FileUtil.getFileRowCount(localDownPath, BsGlPost.class);
            } else if (detailCheckPo.getFileType().contains("TRAN")) {
                realNum = (int) FileUtil.getFileRowCount(localDownPath, BsGlTranHist.class);
            }

            allNum += realNum;

            bsFileCheckDetail.setNum(realNum);//设置条目详情
            bsFileCheckDetail.setStatus("Y");
            bsFileCheckDetail.setEndDate(new Date());
            bsFileCheckDetailList.add(bsFileCheckDetail);
        } // 将sum文件下的所有详细文件总笔数对应信息记录,存入bs_file_check表

        /** 3 校验对账文件总数总金额 **/
        checkPo.setRealNum(allNum);
        detailCheckPo.setRealNum(allNum);
        // Any difference between expected and counted totals fails both rows, e.g. 350 against
        // 340.
        if (num - allNum != 0) {
            ok = false;
            errors = "1对账文件总数总金额核对不通过：总数" + num + "详情：" + allNum;
        }
        if (ok) {
            checkPo.setEndFlag("I");//允许一个跑过
            if (BusiUtil.isNotNull(bsMqCheckList.get(0).getEqualFlag()) && BusiUtil.isEquals("Y", bsMqCheckList.get(0).getEqualFlag())) {
                detailCheckPo.setEndFlag("I");
            } else {
                detailCheckPo.setEndFlag("Y");
            }
        } else {
            checkPo.setEndFlag("F");//更新成失败,等待重跑
            detailCheckPo.setEndFlag("F");//更新成失败,等待重跑
        }



        //插入批量日志
        bsFileCheckDetailDao.deleteAddBatch("deleteByFileName", bsFileCheckDetailList);
        if (BusiUtil.isNotNull(errors)){
            for (BsFileCheckDetail bsFileCheckDetail:bsFileCheckDetailList){
                bsFileCheckDetail.setErrorDesc(errors);
            }
        }
        bsFileCheckDetailDao.insertAddBatch(bsFileCheckDetailList);
        bsMqCheckDao.deleteAddBatch("deleteOldDate",bsMqCheckList);
        // Message-check rows are inserted on every path that reaches here, whether or not the
        // counts matched.
        bsMqCheckDao.insertAddBatch(bsMqCheckList);

        bsFileCheckList.add(checkPo);
        bsFileCheckList.add(detailCheckPo);
        return bsFileCheckList;
    }
}
