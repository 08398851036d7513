/*
 * Moves product-level account balances into GlProdAcctBalHist for one system, but only when the
 * file check table holds matching error records. exe looks up BsFileCheck rows for the
 * EOD_PROD_ACCT_BAL file type with endFlag I, the current run date and the systemId from the step
 * context. For each record found, it selects GlProdAcctBal rows with that record's systemId and a
 * lastChangeDate equal to the run date. It copies them to history with the run date as backup
 * date, then deletes them. With no matching check records nothing is moved.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlProdAcctBalToGlProdAcctBalHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalHist;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalHistDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("backUpGlProdAcctBalStep")
public class BackUpGlProdAcctBalStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BackUpGlProdAcctBalStep.class);

    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;

    @Resource
    private GlProdAcctBalHistDao glProdAcctBalHistDao;

    @Resource
    private GlStor glStor;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = this.glStor.getGlSystem().getRunDate();
        //获取systemId
        String systemId = (String) batchContext.getParam("systemId");
        log.info("backUpGlProdAcctBalStep-分核心产品维度分户余额,systemId: " + systemId);
        //查询核心推送的余额文件登记信息
        BsFileCheck queryParam = new BsFileCheck();
        //设置endFlag为I
        queryParam.setEndFlag("I");
        //设置文件类型为EOD_PROD_ACCT_BAL（EOD_产品维度分账户余额文件）
        queryParam.setFileType("EOD_PROD_ACCT_BAL");
        //设置文件登记日期等于当前系统运行日期
        queryParam.setTranDate(runDate);
        queryParam.setSystemId(systemId);
        //根据上面查询条件查询文件登记表中的异常记录
        List<BsFileCheck> bsFileCheckList = this.bsFileCheckDao.selectList("selectErrorFileCheck", queryParam);
        if (BusiUtil.isNotNull(bsFileCheckList)) {
            for (BsFileCheck bsFileCheck : bsFileCheckList) {
                List<GlProdAcctBalHist> glProdAcctBalHists = new ArrayList<>();
                //查询条件
                Map gl = new HashMap();
                //传入日期=系统提供的业务运行日期（runDate），也就是直接作为参数传入
                gl.put("lastChangeDate", runDate);
                //查询登记表的GlProdAcctBal.systemId = BsFileCheck.systemId
                String aaSystemId = bsFileCheck.getSystemId();
                // The balance query uses the systemId of each check record, not the one from the
                // context.
                gl.put("systemId", aaSystemId);
                //查询GlProdAcctBal表
                List<GlProdAcctBal> glProdAcctBals = this.glProdAcctBalDao.selectList("selectGlProdBalBatch", gl);
                //生成GlProdAcctBal对应的历史表
                for (GlProdAcctBal glProdAcctBal : glProdAcctBals) {//属性复制
                    GlProdAcctBalHist glProdAcctBalHist = GlProdAcctBalToGlProdAcctBalHistConvert.INSTANCE.to(glProdAcctBal);
                    // A history id is drawn from the sequence only when the converted row has
                    // none, so an id carried over by the converter is kept.
                    if (BusiUtil.isNull(glProdAcctBalHist.getGlIndexId())) {
                        glProdAcctBalHist.setGlIndexId(GlSequences.getGlProdAcctBalHistSeq());
                    }
                    //备份日期=传入日期
                    glProdAcctBalHist.setBackupDate(runDate);
                    //添加到集合中
                    glProdAcctBalHists.add(glProdAcctBalHist);
                }
                //批量导入历史表
                this.glProdAcctBalHistDao.insertAddBatch(glProdAcctBalHists);
                //清除原表数据
                this.glProdAcctBalDao.deleteAddBatch("deleteByPrimaryKey", glProdAcctBals);
            }
        }
    }
}
