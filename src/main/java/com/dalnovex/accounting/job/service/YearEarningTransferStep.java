/*
 * Posts transfers for the types configured under this class's simple name. The run date it uses is
 * not the stored one but the day before the system's next run date. That shifted date is written
 * into the GlSystem object, and the same object is used for the due check, the reference, the deal
 * date and the glTransferEntry call, so the transfer service also sees the shifted date. Each
 * posting carries the type's description as narrative and a blue indicator.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 年利润转案步骤：
 * 以下一账务日期的前一天作为账务日期，按该步骤配置的转账类型执行转账
 */
@Service("yearEarningTransferStep")
public class YearEarningTransferStep extends AbstractTStep {

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlTransferTypeDao glTransferTypeDao;

    @Autowired
    private GlTransferService glTransferService;

    @Override
    public void exe(NormalStepContext batchContext) {

        GlSystem glSystem = glSystemDao.getDate();

        // TODO 是否需要校验业务日历
        Date nextRunDate = glSystem.getNextRunDate();
        // lastNextRunDate is the calendar day before nextRunDate. When the next run date is the
        // day after the current run date, it equals the current run date. When days are skipped
        // between runs, it is the last skipped day.
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        // This overwrites runDate on the fetched system object itself. From here on, every read of
        // glSystem.getRunDate(), including reads inside glTransferEntry, returns the shifted date.
        glSystem.setRunDate(lastNextRunDate);

        //账务日期
        Date runDate = glSystem.getRunDate();
        // runDate was read back from glSystem, so it equals lastNextRunDate, and the reference
        // suffix is the shifted date.
        String runDateStr = BusiUtil.convertDate2Str(runDate);

        List<GlTransferType> glTransferTypeList = glTransferTypeDao.getTransferTypeList(this.getClass().getSimpleName());

        // A null or empty type list ends the step with no postings.
        if(BusiUtil.isNull(glTransferTypeList)){
            return;
        }

        // Due means the shifted date is on or after the next transfer date. An equal date is
        // posted.
        for (GlTransferType glTransferType : glTransferTypeList) {//遍历转案清单

            // A type not yet due against the shifted date is skipped. Later types are still
            // checked.
            if (runDate.compareTo(glTransferType.getNextTransferDate()) < 0) {
                continue;
            }

            // The reference is the same for all types in one run.
            String reference = "PT TRANSFER" + runDateStr;
            //PT TRANSFER+账务日期

            Map<String, Object> otherParam = new HashMap<>();
            otherParam.put("reference", reference);
            otherParam.put("narrative", glTransferType.getTransferDesc());
            otherParam.put("redBlueInd", "blue");
            // This is the same shifted date as runDate. It is read back from glSystem rather than
            // taken from the type's next transfer date.
            otherParam.put("dealDate", glSystem.getRunDate());

            glTransferService.glTransferEntry(glTransferType, glSystem, otherParam);

        }
    }
}
