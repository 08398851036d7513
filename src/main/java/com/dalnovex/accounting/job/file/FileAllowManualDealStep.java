/*
 * Imports a file of account settings page by page and applies each row's manual-posting and
 * overdraft flags to GL accounts. getPageList parses one page at the given offset and records the
 * outcome on the GlBatchTran held in the step context. When parsing fails it marks the context
 * with STATUS F, so the next getPageList call on that context throws FILE0002. writeChunk stamps
 * each row with the batch and sequence numbers, validates it, updates accounts by branch and GL
 * code or by account number, and inserts every row into the detail table.
 */
package com.dalnovex.accounting.job.file;

import com.dalnovex.accounting.dbmodel.GlAllowManualDetail;
import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAllowManualDetailDao;
import com.dalnovex.accounting.job.base.FileDetailImportComponent;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.file.api.model.FileData;
import com.dalnovex.comet.file.core.FileParseUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 批量处理账户是否允许手工记账和透支
 */
@Service("fileAllowManualDealStep")
public class FileAllowManualDealStep extends FileDetailImportComponent<GlAllowManualDetail,GlAllowManualDetail> {
    private static final Logger log = LoggerFactory.getLogger(FileAllowManualDealStep.class);
    private static final String FLAG="F";
    @Resource
    private GlAllowManualDetailDao glAllowManualDetailDao;
    @Resource
    private GlAcctDao glAcctDao;
    private static final int ERROR_DESC_LENGTH = 4000;

    @Override
    public List<GlAllowManualDetail> getPageList(StepContext batchContext,
                                                int offset) {
        // The check runs before any parsing, so one failed page stops every later page of the same
        // step context.
        Object object = batchContext.getParam("STATUS");
        if(BusiUtil.isNotNull(object) && BusiUtil.isEquals(object.toString(), FLAG)){
            throw Exceptions.createException("FILE0002");
        }
        DataLocation dataLocation = batchContext.getDataLocation();
        log.info("获取PageList开始node={},tableId={}，stepName={}",dataLocation.getNodeId(),dataLocation.getTableId(),batchContext.getStepName());
        GlBatchTran glBatchTran = (GlBatchTran)batchContext.getParam("glBatchTran");
        // The end time and the batch status Z are rewritten on every page, so after the last page
        // they describe that page.
        glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        String fileName = glBatchTran.getLocalFileName();
        FileData fileData= new FileData();
        try {
            fileData = FileParseUtils.getFileData(glBatchTran.getLocalFilePath(), fileName,"fileAllowManualDealTransfer", offset, batchContext.getRuntimeProperties().getPageSize());
            glBatchTran.setBatchStatus("Z");
        }catch (Exception e){
            glBatchTran.setBatchStatus("F");
            // The error text is the stack trace, not the message, cut to ERROR_DESC_LENGTH
            // characters, so a 5000-character trace keeps its first 4000.
            glBatchTran.setErrorDesc(Arrays.toString(e.getStackTrace()));
            if(glBatchTran.getErrorDesc().length()>ERROR_DESC_LENGTH){
                glBatchTran.setErrorDesc(glBatchTran.getErrorDesc().substring(0,ERROR_DESC_LENGTH));
            }
            batchContext.setParam("STATUS",FLAG);
        }
        // Stores the updated record back under the same key, where later pages and steps read it.
        batchContext.setParam("glBatchTran",glBatchTran);
        return fileData.getBodyData();
    }

	@Override
	public void writeChunk(StepContext batchContext,
			List<GlAllowManualDetail> item) {
        String batchNo = (String) batchContext.getParam("batchNo");
        //生成批次和流水,保存到数据库中
        for (GlAllowManualDetail glAllowManualDetail : item) {
            // Every row starts at Z and updAcctManual overwrites it with F or S, so a row that
            // matches no update branch below keeps Z.
            glAllowManualDetail.setStatus("Z");
        }
        updAcctManual(item, batchNo);

	}
    private void updAcctManual(List<GlAllowManualDetail> item, String batchNo) {
        for(GlAllowManualDetail glAllowManualDetail: item){
            // The batch number and sequence number are set before validation, so rejected rows are
            // numbered too.
            glAllowManualDetail.setBatchNo(batchNo);
            //生成批量文件流水号
            glAllowManualDetail.setSeqNo(String.valueOf(GlSequences.getfileAllowManualDealSeq()));
            //判断机构科目和账号只能存在一种
            if (BusiUtil.isNotNull(glAllowManualDetail.getBranch()) && BusiUtil.isNotNull(glAllowManualDetail.getGlCode()) && BusiUtil.isNotNull(glAllowManualDetail.getGlAcctNo())) {
                // A row is rejected only when branch, GL code and account number are all present;
                // a row with the account number and just one of the other two passes this check.
                glAllowManualDetail.setStatus(FLAG);
                glAllowManualDetail.setErrorDesc("机构科目和账号只能存在一种！");
                continue;
            } else if (BusiUtil.isNull(glAllowManualDetail.getManualAccountFlag()) || BusiUtil.isNull(glAllowManualDetail.getOdFacility())) {
                glAllowManualDetail.setStatus(FLAG);
                glAllowManualDetail.setErrorDesc("是否允许手工记账和透支不能为空！");
                continue;
            } else {
                // Branch plus GL code takes precedence, and the account-number update is used only
                // when that pair is incomplete; a row with neither a full pair nor an account
                // number gets no update.
                if (BusiUtil.isNotNull(glAllowManualDetail.getBranch()) && BusiUtil.isNotNull(glAllowManualDetail.getGlCode())) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("branch", glAllowManualDetail.getBranch());
                    map.put("glCode", glAllowManualDetail.getGlCode());
                    map.put("isManual", glAllowManualDetail.getManualAccountFlag());
                    map.put("isOverdraft", glAllowManualDetail.getOdFacility());
                    glAcctDao.updateAcctManual(map);
                    glAllowManualDetail.setStatus("S");
                } else if (BusiUtil.isNotNull(glAllowManualDetail.getGlAcctNo())){
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("acctNo", glAllowManualDetail.getGlAcctNo());
                    map.put("isManual", glAllowManualDetail.getManualAccountFlag());
                    map.put("isOverdraft", glAllowManualDetail.getOdFacility());
                    glAcctDao.updateAcctManual(map);
                    glAllowManualDetail.setStatus("S");
                }
            }
        }
        // All rows are inserted together, including rejected ones with their error text, so the
        // detail table records every row of the chunk.
        glAllowManualDetailDao.insertAddBatch(item);
    }
}
