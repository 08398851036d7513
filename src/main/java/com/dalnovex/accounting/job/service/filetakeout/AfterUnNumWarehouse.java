/*
 * Builds and uploads summary files for the detail output files unloaded on the current run date,
 * then creates and uploads their ok marker files. For each unloaded row with a summary name, it
 * gathers every row sharing that name and writes one summary line per detail file. It then
 * resolves the SUM file define for the group's file type, system and business type, and uploads to
 * that define's path. The last define is kept in the step context, and the ok-file pass reuses it
 * for its target path, so the summary pass must run first.
 */
package com.dalnovex.accounting.job.service.filetakeout;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailOutDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.fileaccess.entity.SummaryDataModel;
import com.dalnovex.accounting.engine.fileaccess.util.Files;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("AfterUnNumWarehouse")
public class AfterUnNumWarehouse extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(AfterUnNumWarehouse.class);

    @Resource
    private BsFileCheckDetailOutDao bsFileCheckDetailOutDao;

    @Resource
    private GlStor glStor;

    @Resource(name = "fileSystemService")
    private FileSystemService fileSystemServiceImpl;

    @Resource
    private GlFileDefineDao glFileDefineDao;

    public void exe(NormalStepContext normalStepContext) {
        // The run date drives both unload queries and the date-dependent path of the file define.
        Date date = glStor.getGlSystem().getRunDate();

        // 1.对FILE_CHECK_DETAIL_OUT表中 SUM_FILE_NAME相同的组，创建汇总文件
        List<BsFileCheckDetailOut> bsFileCheckDetailOuts = bsFileCheckDetailOutDao.selectUnload(date);
        // When nothing is unloaded, the step ends here and the ok-file pass does not run either.
        if (BusiUtil.isNull(bsFileCheckDetailOuts)) {
            return;
        }
        // Each returned row with a summary name rebuilds its whole group, so a name found on three
        // returned rows is written and uploaded three times.
        for (BsFileCheckDetailOut fileCheckDetailOut : bsFileCheckDetailOuts) {
            String sumFileName = fileCheckDetailOut.getSumFileName();
            if (BusiUtil.isNull(sumFileName)) {
                continue;
            }
            BsFileCheckDetailOut bsFileCheckDetailOut1 = new BsFileCheckDetailOut();
            bsFileCheckDetailOut1.setSumFileName(sumFileName);
            // The query object sets only the summary name.
            List<BsFileCheckDetailOut> fileCheckDetailOutList = bsFileCheckDetailOutDao.selectList(bsFileCheckDetailOut1);
            List<SummaryDataModel> summaryDataModels = new ArrayList<>();
            for (BsFileCheckDetailOut bsFileCheckDetailOut : fileCheckDetailOutList) {
                SummaryDataModel summaryDataModel = new SummaryDataModel();
                String detailFileName = bsFileCheckDetailOut.getDetailFileName();
                // Only the base name goes into the summary; the full path is used to read the
                // size.
                File fileName = new File(detailFileName);
                summaryDataModel.setDetailFileName(fileName.getName());
                // The row count is the stored num, not a recount of the file's lines.
                summaryDataModel.setDetailFileRows(new BigDecimal(bsFileCheckDetailOut.getNum().intValue()));
                // The size in bytes comes from the file system; File.length gives 0 when the
                // detail file is missing.
                summaryDataModel.setDetailFileSize(String.valueOf(fileName.length()));
                summaryDataModels.add(summaryDataModel);
            }

            // Writes the summary at sumFileName, with fields separated by | and encoded in UTF-8.
            Files.summaryCreate(summaryDataModels, sumFileName, "|", "UTF-8");
            //创建完汇总文件之后，上传到对应的系统下
            GlFileDefine glFileDefine = new GlFileDefine();
            // The file type, system and business type come from the first row of the group;
            // together with BusiFileType SUM, they select the summary file define.
            glFileDefine.setFileType(fileCheckDetailOutList.get(0).getFileType());
            glFileDefine.setSystemId(fileCheckDetailOutList.get(0).getSystemId());
            glFileDefine.setBusiType(fileCheckDetailOutList.get(0).getBusiType());
            glFileDefine.setBusiFileType("SUM");
            GlFileDefine glFileDefine1 = (GlFileDefine) glFileDefineDao.selectOne(glFileDefine);
            // forDateChange resolves the define for the run date; its inside path format is the
            // upload directory, joined with the summary's base name.
            GlFileDefine realGlFileDefine = glFileDefineDao.forDateChange(glFileDefine1, date);
            File f = new File(realGlFileDefine.getInsidePathFormat(), new File(sumFileName).getName());

            // Overwritten for each group, so the ok-file pass reads whichever define was stored
            // last.
            normalStepContext.setParam("realGlFileDefine", realGlFileDefine);
            //上传指定文件系统
            fileSystemServiceImpl.uploadFile(f.getPath(), new File(sumFileName), glFileDefine.getSystemId());

        }

//      1.1 对于ok文件
        List<BsFileCheckDetailOut> bsFileCheckDetailOutOks = bsFileCheckDetailOutDao.selectUnloadOk(date);
        if (BusiUtil.isNull(bsFileCheckDetailOutOks)) {
            return;
        }
        for (BsFileCheckDetailOut ok : bsFileCheckDetailOutOks) {
            if (BusiUtil.isNull(ok.getOkFileName())) {
                continue;
            }

            File file = new File(ok.getOkFileName());
            try {
                // Missing parent directories are created, and an existing ok file is reused as is,
                // so a rerun does not fail here.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    if (!file.createNewFile()) {
                        // A false result from createNewFile after the exists check is reported
                        // with the same FILETAKEOUT0019 code as an IO failure.
                        throw Exceptions.createException("FILETAKEOUT0019", file.getAbsolutePath());
                    }
                }
            } catch (IOException e) {
                // An IO failure is logged and fails the step.
                log.error("there has some error", e);
                throw Exceptions.createException("FILETAKEOUT0019", file.getAbsolutePath());
            }
            // The target directory comes from the last summary define stored above, while the
            // system ID comes from the ok row itself.
            GlFileDefine realGlFileDefine = (GlFileDefine) normalStepContext.getParam("realGlFileDefine");
            File f = new File(realGlFileDefine.getInsidePathFormat(), new File(ok.getOkFileName()).getName());
            //上传指定文件系统
            fileSystemServiceImpl.uploadFile(f.getPath(), new File(ok.getOkFileName()), ok.getSystemId());

        }
    }
}
