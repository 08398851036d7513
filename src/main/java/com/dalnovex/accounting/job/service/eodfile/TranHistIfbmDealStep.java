/*
 * Posts the IFBM source system's pending transaction records to the general-ledger history as a
 * segmented end-of-day batch step. beforePartition reads the source system's deal date, aborts
 * without one, and puts it in the partition context under "dealDate". Both getTableIdList and
 * getSegmentCondMap depend on that entry. writeChunk turns each record into a BsGlTranHist, posts
 * it via tranHistDeal, and marks it Y or F. It then writes all marks back in a single batch.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.convert.BsGlTranIfbmSourceToBsGlTranHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTranHistIfbm;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.api.GetTranHistService;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.dbshard.GlDbShardHelper;
import com.dalnovex.accounting.engine.dbshard.config.GlPartitionTableEnum;
import com.dalnovex.accounting.engine.fileaccess.dao.GlTranHistIfbmDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * IFBM交易流水处理
 */
@Service("tranHistIfbmDealStep")
public class TranHistIfbmDealStep extends BaseSegmentStep<GlTranHistIfbm, GlTranHistIfbm> {
    // 每次分段查询数量
    private static final int LIMIT = 50000;

    /**
     * Returns error rows per posted record; their presence turns the record's flag to F.
     */
    @Resource
    private GetTranHistService getTranHistService;

    @Resource
    private GlTranHistIfbmDao glTranHistIfbmDao;

    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;

    @Resource
    private GlStor glStor;


    @Override
    public void beforePartition(PartitionContext partitionContext) {
        super.beforePartition(partitionContext);
        // 获取源系统的交易处理日期
        Date dealDate = glSourceSystemDefDao.getDealDateBySystemId("IFBM");
        // Without a deal date the step fails with error ONLINE0356 and no partition is processed.
        if (BusiUtil.isNull(dealDate)) {
            throw Exceptions.createException("ONLINE0356");
        }
        partitionContext.setParam("dealDate", dealDate);
        // 如果当前可处理日期不等于批量当前日期，则将该源系统的定时状态更新为C
        Date runDate = glStor.getGlSystem().getRunDate();
        // A deal date that does not match the GL run date, such as one a day behind, sets the IFBM
        // timer status to C.
        if(BusiUtil.isNotEquals(dealDate, runDate)){
            glSourceSystemDefDao.updTimerStatusBySystemId("IFBM", "C");
        }
    }


    @Override
    public List<String> getTableIdList(PartitionContext partitionContext, String centerId, String nodeId) {
        // 获取分库分表参数
        String sharedKey = (String) partitionContext.getParam("sharedKey");
        String dbSharedRewrite = (String) partitionContext.getParam("dbSharedRewrite");
        Date dealDate = (Date) partitionContext.getParam("dealDate");

        // 如果分库键和分库重写不为空，且分库表名不为空，重新取系统日期
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEqualY(dbSharedRewrite) && BusiUtil.isNotNull(partitionContext.getParam("shardTableName")) && GlDbShardHelper.isShardDb()) {
            // Only reached when a shard key exists, rewrite equals Y, a shard table name is
            // present and sharding is active.
            String shardTableName = (String) partitionContext.getParam("shardTableName");
            GlPartitionTableEnum tableEnum = GlPartitionTableEnum.getEnum(shardTableName);
            // An unrecognised table name drops through to the base partition list.
            if (tableEnum != null) {
                // Loads the GL system record from GlStor once and keeps it in the context under
                // the SYSTEM code.
                GlSystem glSystem = (GlSystem) partitionContext.getParam(AcCommonEnum.SYSTEM.getCode());
                if (null == glSystem) {
                    glSystem = glStor.getGlSystem();
                    partitionContext.setParam(AcCommonEnum.SYSTEM.getCode(), glSystem);
                }
                return GlDbShardHelper.getRewritePartitionIds(tableEnum, dealDate);
            }
        }
        return super.getTableIdList(partitionContext, centerId, nodeId);
    }

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // 交易日期
        Date dealDate = (Date) partitionContext.getParam("dealDate");
        // Segments are filtered by the deal date and fetched at most 50000 rows at a time, then
        // the base class adds its conditions.
        map.put("dealDate", dealDate);
        // 每次查询数量
        map.put("limit", LIMIT);
        super.getSegmentCondMap(partitionContext, map);
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        // 获取源系统的交易处理日期
        Date dealDate = glSourceSystemDefDao.getDealDateBySystemId("IFBM");
        batchContext.setParam("dealDate", dealDate);
    }

    public void writeChunk(StepContext batchContext, List<GlTranHistIfbm> glTranHistIfbmList) {
        // Each iteration replaces this list, so only the current record's result is tested.
        List<GlErrorTranHist> glErrorTranHists = new ArrayList<>();
        for (GlTranHistIfbm glTranHistIfbm : glTranHistIfbmList) {
            // Set to Y before posting. An exception from tranHistDeal leaves the method before the
            // batch update, so no flag of this chunk is written.
            glTranHistIfbm.setCompleteFlag("Y");

            BsGlTranHist bsGlTranHistPo = (BsGlTranHist) BsGlTranIfbmSourceToBsGlTranHistConvert.INSTANCE.to(glTranHistIfbm);

            bsGlTranHistPo.setMarketingProd(bsGlTranHistPo.getBusiProd());
            glErrorTranHists = getTranHistService.tranHistDeal(bsGlTranHistPo, "INP", "");
            // A result that BusiUtil.isNotNull accepts flags the record F. The whole list is then
            // saved with the updateByIndexId statement.
            if (BusiUtil.isNotNull(glErrorTranHists)) {
                glTranHistIfbm.setCompleteFlag("F");
            }
        }
        // 批量更新流水完成标志
        glTranHistIfbmDao.updateAddBatch("updateByIndexId", glTranHistIfbmList);
    }


}
