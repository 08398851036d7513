/*
 * For each system that delivers by FILE and whose OK file has not arrived, derives the expected OK
 * file name and tries to download it into a local OK directory. It records the outcome as one
 * detail row and updates the record's flags. Records come from the "selectNoOkChannel" query and
 * are then passed through forDateChange. Writes are collected in two lists and saved only after
 * the loop. A system id missing from the source-system mapping throws inside the loop, before any
 * write, so nothing from that run is saved.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 系统检查时间达到OK文件确认
 */

@Service("fileOkTimeForCheck")
public class FileOkTimeForCheck extends AbstractTStep {


    private static final Logger loger = LoggerFactory.getLogger(FileOkTimeForCheck.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource(name="fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;

    @Override
    public void exe(NormalStepContext batchContext) {

        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setOkFlag("N");
        bsFileCheck.setSendType("FILE");
        //获取所有未完成的OK文件检查的日期配置信息
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectNoOkChannel",bsFileCheck);

        // The mapping is keyed by system id and is used here only to check that each pending
        // record's system is defined.
        Map<String,GlSourceSystemDef> glSourceSystemDefMap = acMappingParamInitComponent.getGlSourceSystemDefMapping();

        List<BsFileCheck> bsFileCheckList = new ArrayList<>();

        List<BsFileCheckDetail> bsFileCheckDetailList = new ArrayList<>();

        // The list returned by forDateChange replaces the queried one, and the tranDate read in
        // the loop comes from it.
        bsFileChecks = bsFileCheckDao.forDateChange(bsFileChecks);

        for (BsFileCheck fileCheck : bsFileChecks){
            GlSourceSystemDef sourceSystemDef = glSourceSystemDefMap.get(fileCheck.getSystemId());
            if(BusiUtil.isNull(sourceSystemDef)){
                throw Exceptions.createException("SERVICE0011", fileCheck.getSystemId());
            }
            String sysTemRunDate  = BusiUtil.convertDate2Str(fileCheck.getTranDate());

            //初始化OK文件的执行详情
            BsFileCheckDetail bsFileCheckDetailok = new BsFileCheckDetail();
            bsFileCheckDetailok.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
            // For system RB and run date string D the name is RB_D.ok. It is appended directly to
            // the record's OkFileName prefix, which therefore needs its own trailing separator.
            String  okfileName = fileCheck.getSystemId()+"_"+sysTemRunDate+".ok";
            String  okFilePath = fileCheck.getOkFileName()+okfileName;

            String  localFilePath = fileCheck.getLocalFileName().replace("*DATE*",sysTemRunDate);
            //将路径中倒数第二个参数改为OK
            int indexOf = localFilePath.lastIndexOf('/');
            // Example: "/in/RB/D/a.txt" finds the last slash before "a.txt" and the one before
            // "D", giving "/in/RB/OK". With fewer than two slashes the result is just "OK",
            // because the second search returns -1.
            indexOf = localFilePath.lastIndexOf('/', indexOf - 1);
            localFilePath = localFilePath.substring(0,indexOf+1).concat("OK");


            Date startDateOk = new Date();

            // The OK-file detail always uses seq 0, batch 0 and count 0.
            bsFileCheckDetailok.setSeqNo("0");
            bsFileCheckDetailok.setBatchNo("0");
            bsFileCheckDetailok.setNum(0);
            bsFileCheckDetailok.setStartDate(startDateOk);
            bsFileCheckDetailok.setFileName(okFilePath);
            // The local name starts as the remote path and is replaced by the downloaded file's
            // absolute path only on success.
            bsFileCheckDetailok.setLocalFileName(okFilePath);

            // The record and its detail share one start timestamp unless the download misses or
            // fails, when the record's start is reset to the current time.
            fileCheck.setStartDate(startDateOk);
            try {
                //检查并下载OK文件
                File file = fileSystemServiceImpl.isDownloadFile(okFilePath,localFilePath,fileCheck.getSystemId());
                // A non-null File means the OK file was fetched; a null one means it was not
                // available, which is handled as a miss rather than an error.
                if(BusiUtil.isNotNull(file)){
                    bsFileCheckDetailok.setEndDate(new Date());
                    bsFileCheckDetailok.setLocalFileName(file.getAbsolutePath());
                    bsFileCheckDetailok.setStatus("Y");
                    bsFileCheckDetailList.add(bsFileCheckDetailok);

                    fileCheck.setOkFlag("Y");
                }else{
                    // On a miss both flags stay "N", so the record still matches the pending query
                    // on the next run.
                    bsFileCheckDetailok.setEndDate(new Date());
                    bsFileCheckDetailok.setStatus("N");
                    bsFileCheckDetailList.add(bsFileCheckDetailok);

                    fileCheck.setStartDate(new Date());
                    fileCheck.setEndFlag("N");
                    fileCheck.setOkFlag("N");
                }
            } catch (Exception e) {
                bsFileCheckDetailok.setEndDate(new Date());
                bsFileCheckDetailok.setStatus("N");
                bsFileCheckDetailok.setErrorDesc(e.getMessage());
                // When the exception has no message its toString is stored instead. The text is
                // cut to 3000 characters when it is over 4000.
                if (BusiUtil.isNull(e.getMessage())){
                    bsFileCheckDetailok.setErrorDesc(e.toString());
                }
                // Example: a 4001-character message is stored as its first 3000 characters, while
                // a 4000-character one is kept whole.
                if (bsFileCheckDetailok.getErrorDesc().length() > 4000){
                    bsFileCheckDetailok.setErrorDesc(bsFileCheckDetailok.getErrorDesc().substring(0,3000));
                }
                bsFileCheckDetailList.add(bsFileCheckDetailok);

                fileCheck.setStartDate(new Date());
                fileCheck.setEndFlag("N");
                fileCheck.setOkFlag("N");
                // The exception is only logged, so the loop continues with the next record and its
                // failed detail is still saved.
                loger.error(e.getMessage());
            }
            // Every record that reaches here is added, whatever the outcome, so each gets its
            // flags written back.
            bsFileCheckList.add(fileCheck);
        }

        // With no pending records, neither table is touched.
        if(!bsFileCheckList.isEmpty()){
            //更新状态
            bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);
            //删除详情表并插入执行详情
            bsFileCheckDetailDao.deleteAddBatch("deleteByFileName", bsFileCheckDetailList);
            // The delete pass runs over the same detail list first, so the statement named
            // deleteByFileName is given each new row before that row is inserted.
            bsFileCheckDetailDao.insertAddBatch(bsFileCheckDetailList);
        }
    }
}
