/*
 * Builds grouped balances from ledger data and stores them in the GlProdMultGroupBal table.
 * afterPartition empties that table. Each data location becomes one segment, keyed by its node id,
 * and the segment is not split further. Before a segment is processed, rows stored under that node
 * and the current execution id are deleted. Pages then come from the group-by ledger service, and
 * writeChunk converts each page and inserts it as one batch, stamped with the run date, the
 * execution id, the sending system, a fixed profit center and a timestamp.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.GlProdMultGroupBalToGlLedgerAcctBalConvert;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdMultGroupBal;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.IGlProdMultGroupBalDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.ledger.api.IGenBalGroupByLedgerService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description:统计数据生成程序Step
 **/
@Service("genBalMultGroupByLedgerStep")
public class GenBalMultGroupByLedgerStep extends BaseSegmentStep<GlLedgerAcctBal, GlLedgerAcctBal> {

    private static final Logger log = LoggerFactory.getLogger(GenBalMultGroupByLedgerStep.class);

    private static final String DELETE_FILE = "数据库清空表GlProdMultGroupBal失败";
    @Resource(name = "genBalMultGroupByLedgerServiceImpl")
    private IGenBalGroupByLedgerService genBalGroupByLedgerService;
    @Resource
    private IGlProdMultGroupBalDao glProdMultGroupBalDao;
    @Resource
    private GlStor glStor;

    @Override
    public void afterPartition(PartitionContext batchContext) {
        //任务开始前，清空临时表，避免上次报错未清空表情况
        glProdMultGroupBalDao.clean();
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext batchContext, DataLocation location){
        //默认按照group by的字段字符串作为节点号
        String branch = location.getNodeId();
        List<Segment> list = new ArrayList<>(1);
        Segment segment = new Segment(branch, branch, 1);
        list.add(segment);
        return list;
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        List<Segment> list = new ArrayList<>(1);
        //默认情况，就用自己的段号，如自己还要分区(如按keyField)，可以参考其子类实现。
        Segment segment = stepContext.getSegment();
        list.add(segment);
        return list;
    }

    /**
     * Accepts only a single key: an input such as "a,b" raises a checked Exception, while "a" is
     * returned as it is.
     */
    private String convertKeyField(String str) throws Exception {
        if (str.contains(",")) {
            throw new Exception("keyFields expect one key with Type=Long,but real has more key by split with ','");
        }
        return str;
    }


    @Override
    public void beforeSegment(StepContext stepContext) {
        String branch = stepContext.getDataLocation().getNodeId();
        String stepId =stepContext.getExeId();
        Map<String,Object> params = new HashMap<>();
        params.put("branch",branch);
        params.put("stepId",stepId);

        glProdMultGroupBalDao.delete("deleteByStepId",params);
    }

    @Override
    public List<GlLedgerAcctBal> getPageList(StepContext stepContext) {
        return genBalGroupByLedgerService.groupBy(stepContext);
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlLedgerAcctBal> chunks) {
        //转换被借贷数据
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if (BusiUtil.isNull(glSystem)) {
            glSystem = this.glStor.getGlSystem();
        }
        Date runDate = glSystem.getRunDate();
        // A null chunk skips the conversion and the insert entirely.
        if (BusiUtil.isNotNull(chunks)) {
            List<GlProdMultGroupBal> glProdMultGroupBals = new ArrayList<>(chunks.size());
            chunks.forEach(glLedgerAcctBal -> {
                GlProdMultGroupBal glProdMultGroupBal = GlProdMultGroupBalToGlLedgerAcctBalConvert.INSTANCE.from(glLedgerAcctBal);
                glProdMultGroupBal.setLastChangeDate(runDate);
                // A new sequence value is drawn only when the converter left the index id empty,
                // so ids carried over from the source are kept.
                if (BusiUtil.isNull(glProdMultGroupBal.getGlIndexId())) {
                    glProdMultGroupBal.setGlIndexId(GlSequences.getGlProdMultGroupBalSeq());
                }
                glProdMultGroupBal.setStepId(stepContext.getExeId());
                glProdMultGroupBal.setSendSystem(glLedgerAcctBal.getSystemId());
                // Every row written here gets the same profit center value, whatever the source
                // row held.
                glProdMultGroupBal.setProfitCenter("99");
                glProdMultGroupBal.setTranTimestamp(DateUtils.getDateTime());
                glProdMultGroupBals.add(glProdMultGroupBal);
            });
            // One batch insert is issued per chunk, after all of its rows are converted.
            glProdMultGroupBalDao.insertAddBatch(glProdMultGroupBals);
        }

    }
}
