/*
 * Finds the file check tasks for the current run date, optionally only for the systemId given in
 * the context, and groups them by system. A system goes ahead only when exactly three rows match:
 * two interface files flagged "I" and one summary-detail task with another flag. For that task the
 * step moves to a new batch number and lists the remote files. It downloads each file into the
 * task's local directory and builds one detail record per file. All detail records are
 * batch-inserted and all touched tasks batch-updated once, at the end.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 获取当前运行日期的总文件明细文件并下载
 */
@Service("eodPostGetTotalDetailCheckStep")
public class EodPostGetTotalDetailCheckStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodPostGetTotalDetailCheckStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {

        GlSystem glSystem = glStor.getGlSystem();

        // Optional filter; when it is absent, the tasks of every system for the run date are read.
        String systemId = (String) batchContext.getParam("systemId");
        //待更新的明细和任务单
        List<BsFileCheckDetail> bsFileCheckDetailList = new ArrayList<>();
        List<BsFileCheck> bsFileCheckListUp = new ArrayList<>();
        BsFileCheck bsFileCheckPo = new BsFileCheck();
        bsFileCheckPo.setTranDate(glSystem.getRunDate());
        if (BusiUtil.isNotNull(systemId)) {
            bsFileCheckPo.setSystemId(systemId);
        }
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectOkFileCheck", bsFileCheckPo);
        if (BusiUtil.isNotNull(bsFileChecks) && !bsFileChecks.isEmpty()) {
            // 以系统编号分组
            Map<String, List<BsFileCheck>> batchFileChecksMap = bsFileChecks.stream().collect(Collectors.groupingBy(BsFileCheck::getSystemId));
            for (Map.Entry<String, List<BsFileCheck>> entry : batchFileChecksMap.entrySet()) {
                List<BsFileCheck> bsFileCheckList = entry.getValue();
                // Counts matching rows, not distinct file types.
                Long isOk = 0L;
                BsFileCheck theBsFileCheck = new BsFileCheck();
                for (BsFileCheck bsFileCheck : bsFileCheckList
                ) {
                    // Example: INP_POST_HIST and INP_SUM_POST_HIST both flagged "I" give 2, and an
                    // EOD_SUM_DETAIL_POST row with any other flag adds 1 and becomes the task to
                    // process, reaching 3.
                    if (bsFileCheck.getEndFlag().equals("I")) {
                        if (bsFileCheck.getFileType().equals("INP_POST_HIST")) {
                            isOk++;
                        }
                        if (bsFileCheck.getFileType().equals("INP_SUM_POST_HIST")) {
                            isOk++;
                        }
                    } else {
                        if (bsFileCheck.getFileType().equals("EOD_SUM_DETAIL_POST")) {
                            isOk++;
                            theBsFileCheck = bsFileCheck;
                        }
                    }
                }
                // Any other count leaves the system untouched, with nothing inserted or updated
                // for it.
                if (isOk == 3L) {
                    theBsFileCheck = bsFileCheckDao.forDateChange(theBsFileCheck);
                    // The batch number is parsed as an integer and raised by one, so "5" becomes
                    // "6"; this round's detail records carry the new number.
                    theBsFileCheck.setBatchNo(String.valueOf((Integer.valueOf(theBsFileCheck.getBatchNo()) + 1)));
                    // Summary detail row; it is stored only if listing the remote files fails.
                    BsFileCheckDetail bsFileCheckDetailSum = new BsFileCheckDetail();
                    bsFileCheckDetailSum.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
                    bsFileCheckDetailSum.setBatchNo(theBsFileCheck.getBatchNo());
                    bsFileCheckDetailSum.setSeqNo(theBsFileCheck.getSeqNo());
                    bsFileCheckDetailSum.setStartDate(new Date());
                    List<String> files;
                    try {
                        // A listing failure marks the task "F", keeps the summary detail row and
                        // moves on to the next system.
                        files = fileSystemServiceImpl.listFiles(theBsFileCheck.getFileName(), theBsFileCheck.getFileType(), theBsFileCheck.getSystemId());
                    } catch (Exception e) {
                        theBsFileCheck.setEndFlag("F");
                        bsFileCheckListUp.add(theBsFileCheck);
                        bsFileCheckDetailList.add(bsFileCheckDetailSum);
                        continue;
                    }
                    for (String file : files) {
                        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
                        bsFileCheckDetail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
                        bsFileCheckDetail.setStartDate(new Date());
                        bsFileCheckDetail.setSeqNo(theBsFileCheck.getSeqNo());
                        bsFileCheckDetail.setFileName(file);
                        bsFileCheckDetail.setBatchNo(theBsFileCheck.getBatchNo());
                        try {
                            // On a download failure the file's detail gets "N" and an error text
                            // and the task is marked "F". The break then skips the remaining files
                            // of this system.
                            fileSystemServiceImpl.isDownloadFile(file, theBsFileCheck.getLocalFileName(), theBsFileCheck.getSystemId());
                        } catch (Exception e) {
                            bsFileCheckDetail.setStatus("N");
                            bsFileCheckDetail.setErrorDesc(file + "文件下载失败");
                            theBsFileCheck.setEndFlag("F");
                            log.error("文件下载失败：{}", e.getMessage());
                            bsFileCheckDetailList.add(bsFileCheckDetail);
                            bsFileCheckListUp.add(theBsFileCheck);
                            break;
                        }
                        String fileName = "";
                        // Keeps the part after the last '/', so "in/20/post.txt" gives "post.txt",
                        // which is appended to the task's local directory.
                        if (file.contains("/")) {
                            fileName = file.substring(file.lastIndexOf('/') + 1);
                        }
                        String localDownPath = theBsFileCheck.getLocalFileName() + fileName;
                        bsFileCheckDetail.setLocalFileName(localDownPath);
                        bsFileCheckDetail.setStatus("Y");
                        bsFileCheckDetail.setEndDate(new Date());
                        bsFileCheckDetailList.add(bsFileCheckDetail);
                        // The same task object is added once per downloaded file, so the update
                        // list may hold it several times, all showing its final flag.
                        theBsFileCheck.setEndFlag("Y");
                        bsFileCheckListUp.add(theBsFileCheck);
                    }
                }
            }
            // The insert and the update run once, after all systems, and only when the query
            // returned tasks.
            bsFileCheckDetailDao.insertAddBatch(bsFileCheckDetailList);
            bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckListUp);
        }
    }

}
