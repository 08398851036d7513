/*
 * Reads segments of BsGlTranHist rows for a segmented batch step and hands setup and writing to
 * GenPostStep. Before segments run, beforeSegment clears data through UngenPostComponent and then
 * runs GenPostStep's own setup, so writeChunk can delegate straight to it. For each sub-segment,
 * getPageListDeatil collects the system IDs of file-check rows with end flag "I" and builds a
 * parameter map from the segment bounds, a key-field expression and those IDs. It then runs the
 * paged query named after the step under a routing hint, which it closes afterwards.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.UngenPostComponent;
import com.dalnovex.comet.batch.constant.DbTypeHelper;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.spring.batch.helper.JobParameterHelper;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>Title: GenFileOkPostStep</p>
 * <p>Description: 已下载未入账text文件类日终后处理类</p>
 */
@Service("genFileOkPostStep")
public class GenFileOkPostStep extends BaseSegmentStep<BsGlTranHist, BsGlTranHist> {

    private static final Logger log = LoggerFactory.getLogger(GenFileOkPostStep.class);

    @Resource
    private UngenPostComponent ungenPostComponent;

    /**
     * Receives both the step setup and every chunk write from this class.
     */
    @Resource
    private GenPostStep genPostStep;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    /**
     * 获取分段要素
     *
     * @param partitionContext 并发处理上下文
     * @param map              分段要素
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        // Reads the partition parameters but adds nothing to the map, so the query uses only the
        // entries getPageListDeatil puts in.
        partitionContext.getPartitionParam();
    }

    /**
     * 获取分段数据集合
     *
     * @param stepContext 单步处理上下文
     */
    public List<BsGlTranHist> getPageListDeatil(StepContext stepContext) {

        if (log.isDebugEnabled()) {
            log.debug("GetPageList Context:[{}]", stepContext);
        }

        // Stays empty when no file-check row has end flag "I"; the empty list is still passed to
        // the query as systemList.
        List<String> systemList = new ArrayList<>();

        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setEndFlag("I");
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectBatchFileCheck(bsFileCheck);
        if (BusiUtil.isNotNull(bsFileChecks) && !bsFileChecks.isEmpty()) {
            bsFileChecks.forEach(e -> systemList.add(e.getSystemId()));
        }
        log.info("GetPageList dataLocation:[{}]", stepContext.getDataLocation());
        DataLocation dataLocation = stepContext.getDataLocation();
        List<BsGlTranHist> result;
        Segment subSegment = stepContext.getSubSegment();

        log.info("GetPageList Start:[{}] End:[{}]", subSegment.getSegmentStart(), subSegment.getSegmentEnd());
        try {
            Map<String, Object> map = new HashMap<>();

            map.put("cometStart", subSegment.getSegmentStart());
            map.put("cometEnd", subSegment.getSegmentEnd());
            // Passes the key field through convertKeyField so that a composite key becomes a
            // single expression.
            map.put("cometKeyField", convertKeyField(stepContext.getPartitionParam().getKeyField()));
            // The table ID is added only when the data location has one.
            if (dataLocation.getTableId() != null) {
                map.put("cometTableId", dataLocation.getTableId());
            }
            map.put("systemList", systemList);

            // 填充map，若用命名空间解决，不需实现此方法
            getSegmentCondMap(stepContext, map);
            map.put("cometSqlType", "page");
            log.info("GetPageList 查询传入参数:[{}]", map.toString());
            // Sets the routing hint for this segment's node and table before the select; the
            // finally block closes it whether the query succeeds or throws.
            hintManager.getInstance(dataLocation.getNodeId(), dataLocation.getTableId());
            // The statement is looked up under the namespace derived from the step name, with
            // cometSqlType "page"; rows come back as column maps and are converted into
            // BsGlTranHist beans.
            List<Map<String, Object>> list = cometBatchDao.selectList(getNamePace(stepContext.getStepName()), map);
            result = BeanUtil.mapToBean(list, getTClass());


        } catch (Exception e) {
            // Logs and rethrows, so a failing segment still fails the step.
            log.error("分段执行异常-GetPageList-[{}]-[{}]", e.getMessage(), e);
            throw e;
        } finally {
            hintManager.close();
        }
        return result;
    }

    /**
     * 批前处理
     *
     * @param batchContext 单步处理上下文
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        // Clears data through UngenPostComponent first, then runs GenPostStep's setup, so the
        // cleanup always happens before that setup.
        log.info("GenPostStep.......preBatchStep");
        log.info("GenPostStep.......JobId=" + JobParameterHelper.get("jobId"));
        //日终清理此表
        ungenPostComponent.deleteUngenPost();
        // writeChunk hands on to GenPostStep.writeChunk, which reads the cache entries its beforeSegment sets.
        genPostStep.beforeSegment(batchContext);
    }


    /**
     * 写出方法
     *
     * @param batchContext 单步处理上下文
     * @param bsGlTranHists       分段数据
     */
    public void writeChunk(StepContext batchContext, List<BsGlTranHist> bsGlTranHists) {
        // Hands the whole chunk to GenPostStep unchanged, relying on the setup that beforeSegment
        // triggered.
        genPostStep.writeChunk(batchContext,bsGlTranHists);
    }

    /**
     * 分段参数map转为segment
     *
     * @param segmentAppend 分段要素
     */
    private List<Segment> mapToSegment(List<Map<String, Object>> segmentAppend) {

        List<Segment> segments = new ArrayList<>();
        for (Map<String, Object> segmentTemp : segmentAppend) {
            // Each map must hold SEGMENT_START, SEGMENT_END and SEGMENT_ROW_COUNT; the count goes
            // through String.valueOf, so a missing count becomes "null" and Integer.parseInt
            // throws NumberFormatException.
            Segment segment = new Segment((Comparable) segmentTemp.get("SEGMENT_START"),
                    (Comparable) segmentTemp.get("SEGMENT_END"),
                    Integer.parseInt(String.valueOf(segmentTemp.get("SEGMENT_ROW_COUNT"))));
            segments.add(segment);
        }
        return segments;
    }

    /**
     * 单keyField需要转换
     *
     * @param keyFields 待转换字段
     * @return 转换字段
     */
    private String convertKeyField(String keyFields) {
        // Single-column keys come back unchanged, and a comma list becomes one expression: "A,B"
        // gives "concat(A,B)" on MySQL and "(A||B)" on Oracle. On any other database type the list
        // is also returned unchanged.
        if (keyFields.contains(",")) {
            if (DbTypeHelper.DbType().equalsIgnoreCase("mysql")) {
                String str = "concat(" + keyFields + ")";
                return str;
            } else if (DbTypeHelper.DbType().equalsIgnoreCase("oracle")) {
                String str = "(" + keyFields.replace(",", "||") + ")";
                return str;
            }
        }
        return keyFields;
    }

}
