/*
 * Rolls the accounting date back by one day and prepares the file-check records for the restored
 * date. exe reads the single GlSystem row, moves its three dates back one slot, sets the period
 * number from the new runDate, and writes the row with updateBySeqNo. It then calls changeStatus,
 * which uses the shifted runDate on the same object to compute each file's transaction date.
 * changeStatus resets every BsFileCheck row in memory and saves them all in one batch update keyed
 * by system and file type.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlRunDateHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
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
 * 会计日期回拨服务
 *
 */
@Service(value = "dateBackAccountingChangeDate")
public class DateBackAccountingChangeDate extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(DateBackAccountingChangeDate.class);
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private GlRunDateHistDao glRunDateHistDao;

    /**
     * 回拨业务逻辑：
     * 1、更新glSystem，将lastRunDate赋值给runDate，runDate的日期，赋值给nextRunDate，lastRunDate赋值为lastRunDate的上一天。
     * 2、周期改变
     * 3、BsFileCheck复位
     * 3.1、GlSource存在时，BsFileCheck的GlSource与文件类型数据更新到BsFileCheck表中，传入批号置为0，传入标志、跑批成功标志赋为N，传入笔数、跑批成功笔数置为0
     * */
    @Override
    public void exe(NormalStepContext batchContext) {
        if (log.isInfoEnabled()) {
            log.info("DateBackChangeRunDate Start!");
        }
        GlSystem glSystem = glSystemDao.getDate();
        if (log.isDebugEnabled()) {
            log.debug("before:lastRunDate={}, ,runDate={}, nextRunDate={}", glSystem.getLastRunDate(), glSystem.getRunDate(), glSystem.getNextRunDate());
        }
        // Each date moves back one slot. If the dates were days 9, 10 and 11, they become 8, 9 and
        // 10. The old values are reused, so only the new lastRunDate needs a calculation.
        Date lastRunDate = DateUtils.getLastDay(glSystem.getLastRunDate());
        Date runDate = glSystem.getLastRunDate();
        Date nextRunDate = glSystem.getRunDate();

        //变更日期
        glSystem.setLastRunDate(lastRunDate);
        glSystem.setRunDate(runDate);
        glSystem.setNextRunDate(nextRunDate);

        if (log.isDebugEnabled()) {
            log.debug("after:lastRunDate={}, ,runDate={}, nextRunDate={}", lastRunDate, runDate, nextRunDate);
        }

        // 会计期间变更
        if (log.isDebugEnabled()) {
            log.debug("会计区间变更开始。。。");
        }
        // This reads the date after setRunDate, so the period follows the rolled-back date; a
        // month value of 3 gives periodNo "M3".
        int month = DateUtils.getMonth(glSystem.getRunDate());
        glSystem.setPeriodNo("M" + month);

        if (log.isDebugEnabled()) {
            log.debug("periodNo ={}", glSystem.getPeriodNo());
        }
        // The GlSystem row is written before any file-check row is handled, so this update has
        // already been issued if changeStatus later throws.
        glSystemDao.update("updateBySeqNo", glSystem);
        //BSFileCheck日期管理
        changeStatus(glSystem);

        if (log.isInfoEnabled()) {
            log.info("DateBackChangeRunDate End!");
        }
    }

    /**
     * Resets every BsFileCheck row for the rolled-back runDate. A row whose systemId has no
     * GlSourceSystemDef entry throws SERVICE0011 before the batch update, so no row is saved.
     */
    private void changeStatus(GlSystem glSystem) {
        //获取BsFileCheck表中所有的数据
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList("selectList", new BsFileCheck());
        for (BsFileCheck bsFileCheck : bsFileChecks) {
            //BsFileCheck的GlSource与文件类型数据更新
            Map<String, GlSourceSystemDef> glSourceSystemDefMap = acMappingParamInitComponent.getGlSourceSystemDefMapping();
            //获取该数据在GL_SOURCE_SYSTEM_DEF中对应的元素
            GlSourceSystemDef sourceSystemDef = glSourceSystemDefMap.get(bsFileCheck.getSystemId());
            if (BusiUtil.isNull(sourceSystemDef)) {
                throw Exceptions.createException("SERVICE0011", new Object[]{bsFileCheck.getSystemId()});
            }

            // The date form is an offset on T. Replacing every T with 0 turns "T+1" into "0+1",
            // which SpEL evaluates to 1, and turns "T-1" into -1.
            String exp = sourceSystemDef.getDateForm().replace("T", "0");//获取公式T+1或T-1，并用0替换
            ExpressionParser parser = new SpelExpressionParser();
            Integer iResult = parser.parseExpression(exp).getValue(Integer.class);//计算公式的结果：T+1或T-1的结果

            // With runDate on day 9 and form "T+1", the transaction date becomes day 10.
            Date sysTemRunDate = DateUtils.addDays(glSystem.getRunDate(), iResult);//当前日期+iResult
            bsFileCheck.setTranDate(sysTemRunDate);//传入、传出交易日期
            bsFileCheck.setBatchNo(String.valueOf(0));//传入批号
            bsFileCheck.setOkFlag("N");//传入标志、跑批成功标志赋为N
            bsFileCheck.setEndFlag("N");
            bsFileCheck.setNum(0); //传入笔数置为0
            bsFileCheck.setRealNum(0);//跑批成功笔数置为0
            //修改文件名称
            String file = bsFileCheck.getFileName();
            String index = bsFileCheck.getFileType();
            // Keeps the name up to the file type plus one more character, so the name must contain
            // the file type. With type "GL" and name "SYS_GL_X.dat", indexOf gives 4, the cut
            // falls at 7, and the result is "SYS_GL_".
            file = file.substring(0, file.indexOf(index) + index.length() + 1);
            bsFileCheck.setFileName(file);
        }
        // This single batch write follows the loop, so rows are saved only if every row resolved
        // its source system.
        bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileChecks);
    }
}
