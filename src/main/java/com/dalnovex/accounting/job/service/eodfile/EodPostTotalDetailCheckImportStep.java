/*
 * Checks each posting-sum line read from a file against grouped posting totals from BS_GL_POST and
 * stores the checked lines. beforePartition and getNodeIdList pass the group key
 * "EOD_SUM_DETAIL_POST" to the base component to get the files. beforeSegment creates the
 * file-check rows. getPageList parses one page and builds the file-check detail and file-check
 * records, which it stores as step params "batchFileCheckDetail" and "batchFileCheck". writeChunk
 * fills in the posted totals and sets equalFlag for each line, then batch-inserts them. Any
 * mismatch or write error sets step param "STATUS" to N.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsEodPostSumCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.job.base.BatchPostFileTotalDetailComponent;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 验证核算汇总数据表和核算明细之间的数据校验
 **/
@Service("eodPostTotalDetailCheckImportStep")
public class EodPostTotalDetailCheckImportStep extends
                                               BatchPostFileTotalDetailComponent<BsEodPostSumCheck, BsEodPostSumCheck> {

    private static final Logger log = LoggerFactory.getLogger(EodPostTotalDetailCheckImportStep.class);

    /**
     * Upper bound on the stored error description. For example, a 3000-character message is cut to
     * its first 2500 characters.
     */
    private static final int MAX_INDEX = 2500;

    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private BsEodPostSumCheckDao bsEodPostSumCheckDao;

    /**
     * 分区处理前
     * @param partitionContext 分区上下文
     */
    @Override
    public void beforePartition(PartitionContext partitionContext) {
        // 获取待处理文件列表
        beforeSegmentGroupComponent(partitionContext, "EOD_SUM_DETAIL_POST");
    }

    /**
     * 每个文件处理之前
     * @param stepContext 步骤上下文
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        // 生成file_check表数据
        preBatchStepComponent(stepContext);
    }

    /**
     * 每个文件处理之后
     * @param stepContext 步骤上下文
     */
    @Override
    public void afterSegment(StepContext stepContext) {
        // 维护文件处理表信息
        afterBatchStepComponent(stepContext, "INP_SUM_POST_HIST", "INP_POST_HIST");
    }

    /**
     * 获取文件信息列表
     * @param stepContext 步骤上下文
     * @param beginIndex  开始行
     * @return 指定行记录信息
     */
    @Override
    public List<BsEodPostSumCheck> getPageList(StepContext stepContext, int beginIndex) {
        DataLocation dataLocation = stepContext.getDataLocation();
        // 获取文件名
        String node = dataLocation.getNodeId();
        log.info("获取PageList开始node={},tableId={}，stepName={}", node, dataLocation.getTableId(),
            stepContext.getStepName());
        // 从文件获取文件汇总信息
        List<BsEodPostSumCheck> eLi;
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setLocalFileName(node);
        // Finds the detail row by local file name with query "selectMaxByFileName". The result is
        // used at once, so a detail row must exist for the file before the first page is read.
        BsFileCheckDetail bsFileCheckDetailOne = (BsFileCheckDetail)bsFileCheckDetailDao.selectOne("selectMaxByFileName", bsFileCheckDetail);
        // 设置完成时间
        Date now = new Date();
        bsFileCheckDetailOne.setEndDate(now);
        // 各渠道生成汇总文件完成
        BsFileCheck bsFileCheckOne = new BsFileCheck();
        // The file-check record is linked to the detail row only through seqNo. It carries the end
        // date, plus endFlag F when parsing fails.
        bsFileCheckOne.setSeqNo(bsFileCheckDetailOne.getSeqNo());
        bsFileCheckOne.setEndDate(now);
        try {
            // 文件解析
            eLi = FileUtil.readFileToList(node, BsEodPostSumCheck.class, beginIndex,
                stepContext.getRuntimeProperties().getPageSize());

            // Status S is set only when readFileToList returns without throwing.
            bsFileCheckDetailOne.setStatus("S");
        } catch (Exception e) {
            log.error("EodHistGetDetailImportStep 文件解析失败！>>>", e);
            // 状态更改为处理失败
            bsFileCheckDetailOne.setStatus("F");
            // 文件解析失败
            String errorDesc = "文件解析失败！" + e;
            if (errorDesc.length() > MAX_INDEX) {
                errorDesc = errorDesc.substring(0, MAX_INDEX);
            }
            // On failure an empty page is returned instead of the exception, so the detail status
            // F and the error text are what record the failure.
            eLi = Collections.emptyList();
            bsFileCheckDetailOne.setErrorDesc(errorDesc);
            // 各渠道生成汇总文件失败
            bsFileCheckOne.setEndFlag("F");
        }
        // 维护文件明细主题表和文件状态主题表
        stepContext.setParam("batchFileCheckDetail", bsFileCheckDetailOne);
        // Both objects are stored on every call, success or failure. They are built fresh for this
        // page.
        stepContext.setParam("batchFileCheck", bsFileCheckOne);
        return eLi;
    }

    /**
     * 分区后节点数据处理
     * @param partitionContext 分区上下文
     * @param s                参数
     * @return 节点数据
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String s) {
        // Uses the same group key as beforePartition, so the node list matches the files prepared
        // there.
        return getNodeListComponent(partitionContext, "EOD_SUM_DETAIL_POST");
    }

    /**
     * 解析文件写入数据库
     * @param stepContext 上下文
     * @param item        文件列表数据
     */
    @Override
    public void writeChunk(StepContext stepContext, List<BsEodPostSumCheck> item) {
        // Any exception, including a failed batch insert, is caught here. It is logged and sets
        // STATUS to N, and the chunk is not written.
        try {
            List<BsEodPostSumCheck> bsEodPostSumChecks = new ArrayList<>();
            if (BusiUtil.isNotNull(item)) {
                for (BsEodPostSumCheck bsEodPostSumCheck : item) {
                    //查询BS_GL_POST  并分组 动态条件
                    Map param = new HashMap();
                    param.put("systemId", bsEodPostSumCheck.getSystemId());
                    param.put("glCode", bsEodPostSumCheck.getGlCode());
                    param.put("ccy", bsEodPostSumCheck.getCcy());
                    param.put("branch", bsEodPostSumCheck.getBranch());
                    param.put("company", bsEodPostSumCheck.getCompany());
                    param.put("runDate", bsEodPostSumCheck.getTranDate());
                    GlPostGroup glPostGroups = (GlPostGroup)bsGlPostDao.selectOne("groupBatchPostForCheck", param);
                    // When no posted group is found, all four totals become zero. The N set here
                    // is overwritten by the comparison below, so a file line whose own amounts and
                    // counts are all zero ends up Y.
                    if (BusiUtil.isNull(glPostGroups)) {
                        bsEodPostSumCheck.setEqualFlag("N");
                        bsEodPostSumCheck.setCrTranAmt(BigDecimal.ZERO);
                        bsEodPostSumCheck.setCrTranCount(0);
                        bsEodPostSumCheck.setDrTranAmt(BigDecimal.ZERO);
                        bsEodPostSumCheck.setDrTranCount(0);
                    } else {
                        bsEodPostSumCheck.setCrTranAmt(glPostGroups.getCrTranAmt());
                        bsEodPostSumCheck.setCrTranCount(glPostGroups.getCrTranCount());
                        bsEodPostSumCheck.setDrTranAmt(glPostGroups.getDrTranAmt());
                        bsEodPostSumCheck.setDrTranCount(glPostGroups.getDrTranCount());
                    }
                    // 校验bsEodPostSumCheck 和 glPostGroup 之间的差异
                    BigDecimal crAmount = bsEodPostSumCheck.getCrAmount();
                    BigDecimal drAmount = bsEodPostSumCheck.getDrAmount();
                    BigDecimal crTranAmount = bsEodPostSumCheck.getCrTranAmt();
                    BigDecimal drtranAmount = bsEodPostSumCheck.getDrTranAmt();
                    // The file line's own credit and debit item counts are compared with the
                    // posted counts filled in above.
                    int crCount = bsEodPostSumCheck.getCrNoItems();
                    int drCount = bsEodPostSumCheck.getDrNoItems();
                    int crTranCount = bsEodPostSumCheck.getCrTranCount();
                    int drTranCount = bsEodPostSumCheck.getDrTranCount();
                    int sumCount = drCount + crCount;
                    int sumTranCount = drTranCount + crTranCount;
                    // First test is an exact match on each side. compareTo ignores scale, so 10.0
                    // and 10.00 count as equal.
                    if (0 == crAmount.compareTo(crTranAmount) && 0 == drAmount.compareTo(drtranAmount) &&
                            crCount == crTranCount && drCount == drTranCount) {
                        bsEodPostSumCheck.setEqualFlag("Y");
                    } else if (0 == crAmount.subtract(drAmount).compareTo(crTranAmount.subtract(drtranAmount)) &&
                            sumCount == sumTranCount) {
                        bsEodPostSumCheck.setEqualFlag("Y");
                    } else {
                        bsEodPostSumCheck.setEqualFlag("N");
                        // STATUS is only ever set to N here, never back, so one mismatching line
                        // marks the whole step.
                        stepContext.setParam("STATUS", "N");
                    }
                    bsEodPostSumChecks.add(bsEodPostSumCheck);
                }
                if (BusiUtil.isNotNull(bsEodPostSumChecks)) {
                    // Every checked line is added above, so this insert runs whenever the incoming
                    // page was not empty.
                    bsEodPostSumCheckDao.insertAddBatch(bsEodPostSumChecks);
                }
            }
        }catch (Exception e){
            log.error("EodPostTotalDetailCheckImportStep 写入失败！>>>", e);
            stepContext.setParam("STATUS", "N");
        }
    }
}
