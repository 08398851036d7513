/*
 * Imports end-of-day attach posting detail files into GL_POST_ATTACH. getNodeIdList turns the
 * partition's systemId into the files to read, using the DETAIL file definitions of busi type
 * EOD_POST_CHECK and the last run date. getPageList then reads each node a page at a time, and
 * writeChunk numbers and stores every page. afterPartition truncates, for each listed source
 * system, that system's partition of both GL_POST_ATTACH and GL_POST_ATTACH_SOURCE. The
 * GlFileDefine filter (EOD, IN, EOD_POST_CHECK, DETAIL) is built in both afterPartition and
 * getNodeIdList, and the two must stay the same so the truncated systems match the imported ones.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.backupClean.dao.CleanDao;
import com.dalnovex.accounting.common.AttachSourceInsertComponent;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.dbmodel.GlPostAttach;
import com.dalnovex.accounting.engine.dao.GlErrorPostInfoDao;
import com.dalnovex.accounting.engine.dao.GlPostAttachDao;
import com.dalnovex.accounting.engine.dao.GlPostAttachSourceDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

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

@Service("eodAttachPostDetailImportStep")
public class EodAttachPostDetailImportStep extends
        BatchPostFileTranHistComponent<GlPostAttach, GlPostAttach> {
    private static final Logger log = LoggerFactory
            .getLogger(EodAttachPostDetailImportStep.class);

    private static final int MAX_INDEX = 2500;
    private static final String ERROR_MSG = "数据插入失败";

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private GlPostAttachDao glPostAttachDao;
    @Resource
    private GlErrorPostInfoDao glErrorPostInfoDao;
    @Resource
    private AttachSourceInsertComponent attachSourceInsertComponent;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private GlStor glStor;
    @Resource
    private GlPostAttachSourceDao glPostAttachSourceDao;
    @Resource
    private CleanDao cleanDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource(name = "fileSystemService")
    private  FileSystemServiceImpl fileSystemServiceImpl;

    /**
     * Collects the system id of every DETAIL file definition. For each of CBS, CBIB, IFBM, RLCS,
     * FMS and STP found among them, it truncates that system's p_auto_ partition in both attach
     * tables. Systems not in the list keep their rows, and a null or empty lookup result truncates
     * nothing.
     */
    @Override
    public void afterPartition(PartitionContext batchContext) {

        GlFileDefine glFileDefine = new GlFileDefine();
        glFileDefine.setFileType("EOD");
        glFileDefine.setInOut("IN");
        glFileDefine.setBusiType("EOD_POST_CHECK");
        glFileDefine.setBusiFileType("DETAIL");
        List<GlFileDefine> detailFileDefines= glFileDefineDao.selectList("selectBatchFileChecks", glFileDefine);
        List<String> systemList = new ArrayList<>();
        if (BusiUtil.isNotNull(detailFileDefines)) {
            for (GlFileDefine item : detailFileDefines) {
                systemList.add(item.getSystemId());
            }
        }
        // Each of the two parameter maps is reused for every system. Only partitionName is
        // overwritten before each truncate, so the cometTableName of each map stays fixed.
        Map<String, Object> truncatePostAttachParam = new HashMap<String, Object>();
        truncatePostAttachParam.put("cometTableName", "GL_POST_ATTACH");
        Map<String, Object> truncatePostAttachSourceParam = new HashMap<String, Object>();
        truncatePostAttachSourceParam.put("cometTableName", "GL_POST_ATTACH_SOURCE");
        // contains is used, so a system listed by several file definitions is still truncated only
        // once. For example, two CBS definitions give one p_auto_cbs truncate per table.
        if (systemList.contains(FileSystemEnum.CBS.getCode())){
            truncatePostAttachParam.put("partitionName", "p_auto_cbs");
            cleanDao.delete("truncatePartition", truncatePostAttachParam);
            truncatePostAttachSourceParam.put("partitionName", "p_auto_cbs");
            cleanDao.delete("truncatePartition", truncatePostAttachSourceParam);
        }
        if (systemList.contains(FileSystemEnum.CBIB.getCode())){
            truncatePostAttachParam.put("partitionName", "p_auto_cbib");
            cleanDao.delete("truncatePartition", truncatePostAttachParam);
            truncatePostAttachSourceParam.put("partitionName", "p_auto_cbib");
            cleanDao.delete("truncatePartition", truncatePostAttachSourceParam);
        }
        if (systemList.contains(FileSystemEnum.IFBM.getCode())){
            truncatePostAttachParam.put("partitionName", "p_auto_ifbm");
            cleanDao.delete("truncatePartition", truncatePostAttachParam);
            truncatePostAttachSourceParam.put("partitionName", "p_auto_ifbm");
            cleanDao.delete("truncatePartition", truncatePostAttachSourceParam);
        }
        if (systemList.contains(FileSystemEnum.RLCS.getCode())){
            truncatePostAttachParam.put("partitionName", "p_auto_rlcs");
            cleanDao.delete("truncatePartition", truncatePostAttachParam);
            truncatePostAttachSourceParam.put("partitionName", "p_auto_rlcs");
            cleanDao.delete("truncatePartition", truncatePostAttachSourceParam);
        }
        if (systemList.contains(FileSystemEnum.FMS.getCode())) {
            truncatePostAttachParam.put("partitionName", "p_auto_fms");
            cleanDao.delete("truncatePartition", truncatePostAttachParam);
            truncatePostAttachSourceParam.put("partitionName", "p_auto_fms");
            cleanDao.delete("truncatePartition", truncatePostAttachSourceParam);
        }
        if(systemList.contains(FileSystemEnum.STP.getCode())){
            truncatePostAttachParam.put("partitionName", "p_auto_stp");
            cleanDao.delete("truncatePartition", truncatePostAttachParam);
            truncatePostAttachSourceParam.put("partitionName", "p_auto_stp");
            cleanDao.delete("truncatePartition", truncatePostAttachSourceParam);
        }
    }

    /**
     * Reads one page of the node file, starting at offset, using the runtime page size. A parse
     * failure is logged and rethrown as BatchException, which stops the step.
     */
    public List<GlPostAttach> getPageList(StepContext stepContext,
                                          int offset) {
        // The node id is used directly as the file to read.
        DataLocation dataLocation = stepContext.getDataLocation();
        String node = dataLocation.getNodeId();
        log.info("获取PageList开始node={},tableId={}，stepName={}", node,
                dataLocation.getTableId(), stepContext.getStepName());
        List<GlPostAttach> glPostAttachList = null;
        try {
            // offset is passed through unchanged, so which rows a call returns depends on the
            // offsets the framework supplies; the page size comes from the runtime properties.
            glPostAttachList = FileUtil.readFileToList(node,
                    GlPostAttach.class, offset, stepContext
                            .getRuntimeProperties().getPageSize());
        } catch (Exception e) {
            log.error("EodHistGetDetailImportStep 文件解析失败>>>",e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }

        return glPostAttachList;
    }

    /**
     * Adds no segment conditions, so condMap is left as the caller built it.
     */
    @Override
    protected void getSegmentCondMap(PartitionParam partitionParam,
                                     Map<String, Object> condMap) {
    }

    /**
     * Builds the file list for the partition's systemId. The matching DETAIL definitions go
     * through forDateChange with the last run date, and then each resulting definition's
     * insidePathFormat is listed on the file system under its own system id. Results are
     * concatenated in definition order, and a null or empty listing adds nothing. Any failure,
     * including a lookup error, is logged and rethrown as BatchException.
     */
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        String systemId = (String) partitionContext.getParam("systemId");
        GlFileDefine glFileDefine = new GlFileDefine();
        List<String> listfiles = new ArrayList<>();
        try {
            glFileDefine.setSystemId(systemId);
            Date runDate = glStor.getGlSystem().getLastRunDate();
            glFileDefine.setFileType("EOD");
            glFileDefine.setInOut("IN");
            glFileDefine.setBusiType("EOD_POST_CHECK");
            glFileDefine.setBusiFileType("DETAIL");
            List<GlFileDefine> sumFileDefine = glFileDefineDao.selectList("selectBatchFileChecks", glFileDefine);
            List<GlFileDefine> sumFile = glFileDefineDao.forDateChange(sumFileDefine, runDate);
            for (GlFileDefine glFileDefine1 : sumFile) {
                List<String> files = fileSystemServiceImpl.listFiles(glFileDefine1.getInsidePathFormat(), glFileDefine1.getSystemId());
                if (BusiUtil.isNotNull(files)) {
                    listfiles.addAll(files);
                }
            }
            return listfiles;
        } catch (Exception e) {
            log.error("分段执行异常{},{}", e.getMessage(), e);
            throw new BatchException("批量执行错误！错误信息：" + e.getMessage());
        }
    }

    /**
     * Null or empty chunks write nothing. Otherwise one sequence block the size of the chunk is
     * fetched and handed out by position: a chunk of 3 rows gets ids seq[0], seq[1] and seq[2] in
     * list order. The ids are set before insertSource and insertAddBatch, so both calls see the
     * same numbered objects, and the source insert runs first.
     */
    public void writeChunk(StepContext batchContext,
                           List<GlPostAttach> item) {
        List<GlPostAttach> errList = new ArrayList<>();
        if (BusiUtil.isNotNull(item)) {
            List<Long> glPostAttachSeq = GlSequences.getGlPostAttachSeq(item.size());
            for (int i = 0; i < item.size(); i++) {
                item.get(i).setGlIndexId(glPostAttachSeq.get(i));
            }
            attachSourceInsertComponent.insertSource(item);
            glPostAttachDao.insertAddBatch(item);
        }
    }
}
