/*
 * Reads accounting records from a local file one page at a time and forwards each page to the
 * message component, keeping the outcome on the glBatchTran object held in the step context.
 * getPageList reads a page at the given offset, stamps status, texts and end time on glBatchTran
 * and stores it back. writeChunk converts the page to source records and sends them with the
 * context's batch number. Both methods report through the STATUS context parameter: F after a
 * failed read, B after an accepted send.
 */
package com.dalnovex.accounting.job.file;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.engine.convert.BsGlPostSourceToBsGlPostConvert;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.job.base.FileDetailImportComponent;
import com.dalnovex.accounting.job.mq.MqGlPostComponent;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description 文件分笔导入会计流水步骤类
 * 1.读取文件中的主机流水，根据PageSize 读取相应的N比主机流水内容
 * 2.分笔将流水内容推送处理
 **/
@Service(value = "filePostHistDetailImportStep")
public class FilePostHistDetailImportStep extends FileDetailImportComponent<BsGlPost, BsGlPost> {
    private static final Logger log = LoggerFactory.getLogger(FilePostHistDetailImportStep.class);
    /**
     * Cap on the stored error text: a stack-trace string of 5200 characters is cut to its first
     * 4000.
     */
    private static final int STRLENGTH = 4000;

    @Resource
    private MqGlPostComponent   mqGlPostComponent;
    @Resource
    private SftpProperties config;
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;

    /**
     * @args 文件分笔导入 的数据读取到数据列表中
     * statecontext  的参数为批次号，文件路径，文件名称等
     */
    @Override
    public  List<BsGlPost> getPageList(StepContext batchContext, int offset) {
        DataLocation dataLocation = batchContext.getDataLocation();
        log.info("获取PageList开始node={},tableId={}，stepName={}", dataLocation.getNodeId(),dataLocation.getTableId(),batchContext.getStepName());
        GlBatchTran glBatchTran = (GlBatchTran) batchContext.getParam("glBatchTran");
        List<BsGlPost> bsGlPostPoList = null;
        // End time is stamped before the read as well, so a failed read still leaves a time on the
        // record.
        glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        try {
            // The directory and file name are joined with no separator, so the directory value
            // must end with one; the page size comes from the step's runtime properties.
            bsGlPostPoList = FileUtil.readFileToList(glBatchTran.getLocalFilePath()+glBatchTran.getLocalFileName(), BsGlPost.class, offset, batchContext.getRuntimeProperties().getPageSize());
            glBatchTran.setBatchStatus("Z");
            glBatchTran.setErrorDesc("读取文件内容成功-日间会计流水处理节点");
            glBatchTran.setNarrative("读取文件内容成功-日间会计流水处理节点；本地路径："+glBatchTran.getLocalFilePath()+glBatchTran.getLocalFileName());
            glBatchTran.setEndTime(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        }catch (Exception e){
            // On any read failure the returned list stays null and the stack trace becomes the
            // error text.
            glBatchTran.setBatchStatus("F");
            glBatchTran.setErrorDesc(Arrays.toString(e.getStackTrace()));
            if(glBatchTran.getErrorDesc().length()>STRLENGTH){
                glBatchTran.setErrorDesc(glBatchTran.getErrorDesc().substring(0,STRLENGTH));
            }
            batchContext.setParam("STATUS","F");
        }
        // Stored back after both outcomes so later steps see the updated status.
        batchContext.setParam("glBatchTran",glBatchTran);
        return bsGlPostPoList;
    }

    /**
     * @args 分笔将流水内容推送处理，推送成功时状态置为B
     * statecontext  的参数为批次号，
     */
    @Override
    public void writeChunk(StepContext batchContext, List<BsGlPost> item) {
        String  batchNo = (String) batchContext.getParam("batchNo");
        //将bsGlPost转为bsGlPostSource
        List<BsGlPostSource> bsGlPostSources = BsGlPostSourceToBsGlPostConvert.INSTANCE.from(item);
        // STATUS becomes B only when onMessage returns true; otherwise the context keeps its
        // earlier value.
        if (mqGlPostComponent.onMessage(bsGlPostSources, batchNo)) {
            batchContext.setParam("STATUS","B");
        }
    }
}
