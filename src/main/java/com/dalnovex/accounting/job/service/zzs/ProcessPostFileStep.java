/*
 * Posts VAT one taxpayer at a time for a segment's page of BsGlTaxPrePost rows. getPageList reads
 * the rows for the sub-segment's key range and also puts the tax rules and the system run date
 * into the step context. writeChunk reads both values back, so it needs getPageList to have run on
 * the same context first. For each row, the VAT service builds a VatDbEntity, its ledger post list
 * is grouped, and the entity is committed with the run date.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.engine.GroupInpBsGlPostComponent;
import com.dalnovex.accounting.engine.dao.impl.BsGlTaxPrePostDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.GlTaxRuleEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.exception.BatchException;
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

@Service("processPostFileStep")
public class ProcessPostFileStep extends BaseSegmentStep<BsGlTaxPrePost, BsGlTaxPrePost> {

    private static final Logger log = LoggerFactory.getLogger(ProcessPostFileStep.class);

    @Resource
    private BsGlTaxPrePostDao bsGlTaxPrePostDao;

    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    @Resource
    private GroupInpBsGlPostComponent groupInpBsGlPostComponent;

    @Resource
    private IVatService iTaxService;

    @Resource
    private GlStor glStor;

    /**
     * Builds the page query from the segment's start and end, the keyField param and the SQL type
     * "page", then lets acSegmentConditionMap add its conditions. Each returned row map is mapped
     * onto a BsGlTaxPrePost. Any exception, including one from the rule or run-date lookups, is
     * logged and rethrown as a BatchException that carries the original message.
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
            acSegmentConditionMap.setSegmentConditionMap(batchContext, map);
            log.debug("getPageList查询传入参数 [{}]", map.toString());
            List<Map<String, Object>> list = bsGlTaxPrePostDao.selectList("processPostStepPageSize", map);

            //初始化税务规则
            List<GlTaxRuleEntity> taxRuleEntities = iTaxService.getTaxRuleEntity();
            // These are stored again on every page read, because writeChunk takes the rules and
            // the run date from the context rather than loading them itself.
            batchContext.setParam("taxRuleEntities", taxRuleEntities);
            //取系统运行日期
            Date runDate = glStor.getGlSystem().getRunDate();
            batchContext.setParam("RunDate", runDate);

            return BeanUtil.mapToBean(list, getTClass(), false);
        } catch (Exception e) {
            log.error("分段执行异常{},{}", e.getMessage(), e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }
    }

    /**
     * Rows are committed one at a time inside the loop. If row N throws, rows 1 to N-1 have
     * already been passed to vatDbCommit, and the rows after N are never handled.
     */
    public void writeChunk(StepContext batchContext, List<BsGlTaxPrePost> bsGlTaxPrePostList) {
        String batchNo = (String) batchContext.getParam("batchNo");
        List<GlTaxRuleEntity> taxRuleEntities = (List<GlTaxRuleEntity>) batchContext.getParam("taxRuleEntities");
        Date runDate = (Date) batchContext.getParam("RunDate");

        for (BsGlTaxPrePost bsGlTaxPrePost : bsGlTaxPrePostList) {
            VatDbEntity vatDbEntity = iTaxService.vatServiceOneTaxPayerCode(bsGlTaxPrePost.getTaxpayerCode(), taxRuleEntities);
            // A null post list is replaced with an empty one, so the grouping call below always
            // receives a list.
            if (Objects.isNull(vatDbEntity.getBsGlPostList())) {
                vatDbEntity.setBsGlPostList(new ArrayList<>());
            }
            try {
                groupInpBsGlPostComponent.groupForPostTmpAndPostGroup(vatDbEntity.getBsGlPostList());
            } catch (Exception e) {
                log.error("mq流水接取累计过账异常_{},{}", e.getMessage(), e);
                // Rethrowing means vatDbCommit is skipped for this row and the loop stops.
                throw e;
            }
            iTaxService.vatDbCommit(vatDbEntity, runDate);

        }
    }

}
