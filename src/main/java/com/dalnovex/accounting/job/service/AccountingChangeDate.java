/*
 * Rolls the system dates forward and resets the per-source file-check records for the new day. It
 * shifts the last, current and next run dates and sets the period number from the new run date's
 * month. It saves the system record, then rewrites every file-check row from that new run date.
 * Last, it replaces the run-date history entry for the new dates. The order matters because the
 * file-check reset reads the run date from the already updated system object.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlRunDateHist;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlRunDateHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Service;

/**
 * @description: 系统日期切换
 */
@Service("accountingChangeDate")
public class AccountingChangeDate extends AbstractTStep {
    private final static Logger log = LoggerFactory.getLogger(AccountingChangeDate.class);

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private GlRunDateHistDao glRunDateHistDao;

    /**
     * @description: 更新日期信息
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        if (log.isInfoEnabled()) {
            log.info("ChangeRunDate Start!");
        }
        //获取当前系统信息
        GlSystem glSystem = this.glSystemDao.getDate();
        if (log.isDebugEnabled()) {
            log.debug("before:lastRunDate={}, ,runDate={}, nextRunDate={}", glSystem.getLastRunDate(), glSystem.getRunDate(), glSystem.getNextRunDate());
        }
        //运行日期
        Date lastRunDate = glSystem.getRunDate();
        Date runDate = glSystem.getNextRunDate();
        Date nextRunDate = DateUtils.addDays(runDate, 1);
        glSystem.setLastRunDate(lastRunDate);
        glSystem.setRunDate(runDate);
        glSystem.setNextRunDate(nextRunDate);
        if (log.isDebugEnabled()) {
            log.debug("after:lastRunDate={}, ,runDate={}, nextRunDate={}", lastRunDate, runDate, nextRunDate);

            log.debug("会计区间变更开始。。。");
        }
        // The period is the new run date's month with an "M" prefix and no padding, so a month
        // value of 3 gives "M3".
        int month = DateUtils.getMonth(glSystem.getRunDate());
        glSystem.setPeriodNo("M" + month);

        if (log.isDebugEnabled()) {
            log.debug("periodNo ={}", glSystem.getPeriodNo());
        }
        // The system record is saved before the file-check reset, and changeStatus reads the run
        // date from this same object, so the file dates are based on the new run date.
        this.glSystemDao.update("updateBySeqNo", glSystem);

        this.changeStatus(glSystem);

        //保存之后的数据
        GlRunDateHist glRunDateHist = new GlRunDateHist();
        glRunDateHist.setRunDate(glSystem.getRunDate());
        glRunDateHist.setLastRunDate(glSystem.getLastRunDate());
        glRunDateHist.setNextRunDate(glSystem.getNextRunDate());
        glRunDateHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        // 表中数据先删除后插入
        this.glRunDateHistDao.deleteHistData(glRunDateHist);

        glRunDateHist.setGlIndexId(GlSequences.getGlRunDateHistSeq());
        this.glRunDateHistDao.insert(glRunDateHist);

        if (log.isInfoEnabled()) {
            log.info("ChangeRunDate End!");
        }
    }

    /**
     * 重置文件校验表中对应的状态信息
     */
    private void changeStatus(GlSystem glSystem) {
        // Every file-check row is loaded with an empty filter, reset in memory, and written back
        // in one batch at the end.
        List<BsFileCheck> bsFileChecks = this.bsFileCheckDao.selectList("selectList", new BsFileCheck());
        for (BsFileCheck bsFileCheck : bsFileChecks) {
            Map<String, GlSourceSystemDef> glSourceSystemDefMap = this.acMappingParamInitComponent.getGlSourceSystemDefMapping();
            GlSourceSystemDef sourceSystemDef = glSourceSystemDefMap.get(bsFileCheck.getSystemId());
            // A row whose source system has no definition throws SERVICE0011 before the batch
            // update, so in that case no file-check row is saved.
            if (BusiUtil.isNull(sourceSystemDef)) {
                throw Exceptions.createException("SERVICE0011", new Object[]{bsFileCheck.getSystemId()});
            }
            //设置日期更新的规则
            String exp = sourceSystemDef.getDateForm().replace("T", "0");
            ExpressionParser parser = new SpelExpressionParser();
            Integer iResult = parser.parseExpression(exp).getValue(Integer.class);

            //设置导入的日期
            Date sysTemRunDate = DateUtils.addDays(glSystem.getRunDate(), iResult);
            bsFileCheck.setTranDate(sysTemRunDate);

            //导入批次置零
            bsFileCheck.setBatchNo(String.valueOf(0));
            //日终校验标志置为初始状态
            bsFileCheck.setOkFlag("N");
            //数据加载置为初始状态
            bsFileCheck.setEndFlag("N");
            //需校验的笔数置为初始状态
            bsFileCheck.setNum(0);
            //实际校验的笔数置为初始状态
            bsFileCheck.setRealNum(0);
            //删除生成文件-校验完成文件生成时的Sequence
            String file = bsFileCheck.getFileName();
            String index = bsFileCheck.getFileType();
            // The name is cut to end one character after the file type. For example, the name
            // "A_GL_5" with type "GL" has the type at index 2, so the cut at 2+2+1=5 leaves
            // "A_GL_".
            file = file.substring(0, file.indexOf(index) + index.length() + 1);
            bsFileCheck.setFileName(file);
        }
        this.bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileChecks);
    }
}
