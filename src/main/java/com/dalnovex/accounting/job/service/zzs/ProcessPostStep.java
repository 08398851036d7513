/*
 * Posts VAT for pre-post rows in segmented batches, optionally limited to one systemId.
 * getSegmentList produces segments only when no systemId is given or when every file-check status
 * for that systemId is I. getSegmentCondMap and getPageList both add the systemId filter.
 * beforeSegment stores the tax rules and a new GlTaxCacheEntry in the step context, and writeChunk
 * reads these along with the sharedNode param and the GlSystem record. writeChunk computes a
 * VatDbEntity per taxpayer, merges them all into one entity, and commits that entity once per
 * chunk.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.api.PreTaxProcessPost;
import com.dalnovex.accounting.vat.entity.GlTaxRuleEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("processPostStep")
public class ProcessPostStep extends BaseSegmentStep<BsGlTaxPrePost, BsGlTaxPrePost> {

    private static final Logger log = LoggerFactory.getLogger(ProcessPostStep.class);

    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    @Resource
    private IVatService iTaxService;

    @Resource
    private PreTaxProcessPost preTaxProcessPost;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    /**
     * systemId is added only when it is non-empty, and before the base class fills in the rest.
     * With no systemId, the map gets no systemId key and segmentation covers all systems.
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> conditionModel) {
        String systemId=(String)partitionContext.getParam("systemId");
        if (BusiUtil.isNotNull(systemId)){
            conditionModel.put("systemId",systemId);
        }
        super.getSegmentCondMap(partitionContext, conditionModel);
    }
    /**
     * When a systemId is given but allStatusIsI returns false, the empty list means this run has
     * no segments, so getPageList and writeChunk never run for it.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        //指定systemId时，仅当其文件状态全部为I才分段
        String systemId=(String)partitionContext.getParam("systemId");
        if (BusiUtil.isNull(systemId)){
            return super.getSegmentList(partitionContext, dataLocation);
        }else{
            if(bsFileCheckDao.allStatusIsI(systemId)) {
                return  super.getSegmentList(partitionContext, dataLocation);
            }else {
                return new ArrayList<>();
            }
        }

    }
    @Override
    public void beforeSegment(StepContext batchContext) {
        //初始化税务规则
        List<GlTaxRuleEntity> taxRuleEntities = iTaxService.getTaxRuleEntity();
        batchContext.setParam("taxRuleEntities", taxRuleEntities);

        Map<String, Object> conditionModel =new HashMap<>();
        this.getSegmentCondMap(batchContext,conditionModel);
        // One cache entry is created per beforeSegment call and shared by every
        // vatServiceOneTaxPayerCode call that writeChunk makes on this context.
        GlTaxCacheEntry glTaxCacheEntry=new GlTaxCacheEntry(true);
        batchContext.setParam("glTaxCacheEntry", glTaxCacheEntry);
    }

    /**
     * Builds the page query from the segment range, the keyField param and the SQL type "page",
     * then reads the rows through preTaxProcessPost.getStepPage. Failures are logged and rethrown
     * as a BatchException carrying the message.
     */
    public List<BsGlTaxPrePost> getPageList(StepContext batchContext) {
        Segment segment = batchContext.getSubSegment();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cometStart", segment.getSegmentStart());
            map.put("cometEnd", segment.getSegmentEnd());
            map.put("cometKeyField", batchContext.getParamsMap().get("keyField"));
            map.put("cometSqlType", "page");
            //解析查询条件
            String systemId=(String)batchContext.getParam("systemId");
            if (BusiUtil.isNotNull(systemId)){
                map.put("systemId",systemId);
            }
            acSegmentConditionMap.setSegmentConditionMap(batchContext, map);
            log.debug("getPageList查询传入参数 [{}]", map.toString());
            List<Map<String, Object>> list = preTaxProcessPost.getStepPage(map);
            return BeanUtil.mapToBean(list, getTClass(), false);
        } catch (Exception e) {
            log.error("分段执行异常{},{}", e.getMessage(), e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }
    }

    public void writeChunk(StepContext batchContext, List<BsGlTaxPrePost> bsGlTaxPrePosts) {

        List<GlTaxRuleEntity> taxRuleEntities = (List<GlTaxRuleEntity>) batchContext.getParam("taxRuleEntities");
        GlTaxCacheEntry glTaxCacheEntry=(GlTaxCacheEntry) batchContext.getParam("glTaxCacheEntry");
        String sharedNode=(String)batchContext.getParam("sharedNode");
        // The run date comes from the GlSystem object stored under the code of
        // AcCommonEnum.SYSTEM. If that entry is absent, the next line throws a
        // NullPointerException before any row is processed.
        GlSystem glSystem= (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        // This accumulator collects every taxpayer's result for the chunk, and it is committed in
        // a single vatDbCommit after the loop. If any row throws, nothing from this chunk reaches
        // vatDbCommit.
        VatDbEntity vatDbEntitySubmitCache =new VatDbEntity();
        for (BsGlTaxPrePost bsGlTaxPrePost : bsGlTaxPrePosts) {
            VatDbEntity vatDbEntity = iTaxService.vatServiceOneTaxPayerCode(sharedNode,bsGlTaxPrePost.getTaxpayerCode(), taxRuleEntities,glTaxCacheEntry);
            mergeDbCommit(vatDbEntity,vatDbEntitySubmitCache);
        }
        iTaxService.vatDbCommit(vatDbEntitySubmitCache, runDate);

    }
    /**
     * Appends each of the six lists on source onto the matching list on target, creating the
     * target list on first use. A null source list is skipped, so a target list stays null when
     * every source had null for it. For example, merging sources with 2 and then 3 BsGlPost
     * entries leaves target with 5 entries, in call order.
     */
    private void mergeDbCommit(VatDbEntity source,VatDbEntity target){
        if(Objects.nonNull(source.getBsGlPostList())) {
            if (target.getBsGlPostList() == null) {
                target.setBsGlPostList(new ArrayList<>());
            }
            target.getBsGlPostList().addAll(source.getBsGlPostList());
        }
        if(Objects.nonNull(source.getGlPostList())) {
            if (target.getGlPostList() == null) {
                target.setGlPostList(new ArrayList<>());
            }
            target.getGlPostList().addAll(source.getGlPostList());
        }

        if(Objects.nonNull(source.getBsGlTaxPostEntityList())) {
            if (target.getBsGlTaxPostEntityList() == null) {
                target.setBsGlTaxPostEntityList(new ArrayList<>());
            }
            target.getBsGlTaxPostEntityList().addAll(source.getBsGlTaxPostEntityList());
        }

        if(Objects.nonNull(source.getGlTaxSubjectEntityList())) {
            if (target.getGlTaxSubjectEntityList() == null) {
                target.setGlTaxSubjectEntityList(new ArrayList<>());
            }
            target.getGlTaxSubjectEntityList().addAll(source.getGlTaxSubjectEntityList());
        }

        if(Objects.nonNull(source.getBsGlTaxFreePostEntityList())) {
            if (target.getBsGlTaxFreePostEntityList() == null) {
                target.setBsGlTaxFreePostEntityList(new ArrayList<>());
            }
            target.getBsGlTaxFreePostEntityList().addAll(source.getBsGlTaxFreePostEntityList());
        }

        if(Objects.nonNull(source.getBsGlTaxPrePostEntityList())) {
            if (target.getBsGlTaxPrePostEntityList() == null) {
                target.setBsGlTaxPrePostEntityList(new ArrayList<>());
            }
            target.getBsGlTaxPrePostEntityList().addAll(source.getBsGlTaxPrePostEntityList());
        }
    }
}
