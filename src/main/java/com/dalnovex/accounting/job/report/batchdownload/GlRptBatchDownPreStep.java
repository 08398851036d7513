/*
 * Prepares each batch download transaction before its files are fetched. For each transaction row
 * in the chunk, writeChunk builds an update holding the batch number, a begin time, status "Z",
 * local and remote folders for the result zip, and a zip name. It writes this through
 * glRptBatchTranDao. Both folders follow root + "GL/GLS/" + date + "/" + zip dir, dated by the
 * transaction's own date.
 */
package com.dalnovex.accounting.job.report.batchdownload;

import com.dalnovex.accounting.dbmodel.GlRptBatchTran;
import com.dalnovex.accounting.engine.dao.impl.GlRptBatchDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlRptBatchTranDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.report.batchdownload.GlRptBatchDownFun;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.RptBatchProperties;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BusiUtil;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("glRptBatchDownPreStep")
public class GlRptBatchDownPreStep extends BaseSegmentStep<GlRptBatchTran, GlRptBatchTran> {
    private static final Logger log = LoggerFactory.getLogger(GlRptBatchDownPreStep.class);
    @Autowired
    private RptBatchProperties rptBatchProperties;
    @Autowired
    private SftpProperties sftpProperties;
    @Resource
    private GlRptBatchDownFun glRptBatchDownFun;
    @Resource
    private GlRptBatchTranDao glRptBatchTranDao;
    @Resource
    private GlRptBatchDetailDao glRptBatchDetailDao;

    /**
     * preStep循环
     *  @param stepContext the stepContext
     * @param item        the item
     */
    public void writeChunk(StepContext stepContext, List<GlRptBatchTran> item) {
        for (GlRptBatchTran batchTran : item) {
            // The row read in is left untouched. The update object carries only the batch key and
            // the values set below.
            GlRptBatchTran batchTranUpd = new GlRptBatchTran();
            batchTranUpd.setBatchNo(batchTran.getBatchNo());
            //更新交易的开始时间-->状态为进行中-->
            batchTranUpd.setBeginTime(DateUtils.getDateTime());
            batchTranUpd.setBatchStatus("Z");

            //默认所有批量下载的报表统一的路径
            String localFilePath = new StringBuilder().append(sftpProperties.getLroot()).append("GL").append("/").append("GLS").append("/")
                    .append(BusiUtil.convertDate2Str(batchTran.getTranDate())).append("/")
                    .append(rptBatchProperties.getZipDir()).toString();
            batchTranUpd.setLocalFilePath(localFilePath);
            // The remote root gets the same suffix, so the zip has matching local and remote
            // folders. Both roots must end with a separator, because "GL" is appended directly.
            String resultFilePath = new StringBuilder().append(sftpProperties.getRoot()).append("GL").append("/").append("GLS").append("/")
                    .append(BusiUtil.convertDate2Str(batchTran.getTranDate())).append("/")
                    .append(rptBatchProperties.getZipDir()).toString();
            batchTranUpd.setResultFilePath(resultFilePath);
            //默认所有批量下载的报表的压缩包名称为{batchNo}.zip
            String fileName = batchTranUpd.getBatchNo() + ".zip";
            // The local and result names are the same; for example, batch number B01 gives B01.zip
            // in both folders.
            batchTranUpd.setLocalFileName(fileName);
            batchTranUpd.setResultFileName(fileName);
            // This runs once per transaction. The date in the paths comes from each row's
            // tranDate, so rows with different dates get different folders.
            glRptBatchTranDao.update(batchTranUpd);

        }
    }
}
