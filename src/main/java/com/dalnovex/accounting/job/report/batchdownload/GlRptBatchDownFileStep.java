/*
 * Downloads batch report files from the BI service and records the outcome of each one.
 * beforeSegment runs first and puts shared state into the step context: three empty lookup maps
 * keyed by class name, dated local and remote report folders, and one configured HttpClient under
 * "httpClient". getSegmentList enlarges the segments so the pending file count is spread over the
 * configured download threads. For each file detail row, writeChunk calls fetchFileCall to POST
 * the export request and stream the reply to disk. When local and remote storage differ, it
 * uploads the file and then deletes the local copy. It writes status "S" or "F" with a message
 * back by primary key.
 */
package com.dalnovex.accounting.job.report.batchdownload;

import com.dalnovex.accounting.dbmodel.GlRptBatchFileDetail;
import com.dalnovex.accounting.dbmodel.GlRptBatchTran;
import com.dalnovex.accounting.dbmodel.GlRptDefine;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.model.GlRptBiMappingModel;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.accounting.util.RptBatchProperties;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.BusiUtil;
import com.dalnovex.orbit.base.tuple.TwoTuple;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("glRptBatchDownFileStep")
public class GlRptBatchDownFileStep extends BaseSegmentStep<GlRptBatchFileDetail, GlRptBatchFileDetail> {
    private static final Logger log = LoggerFactory.getLogger(GlRptBatchDownFileStep.class);
    @Autowired
    private RptBatchProperties rptBatchProperties;
    @Autowired
    private SftpProperties sftpProperties;
    @Autowired
    private GlSystemDao glSystemDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;
    /**
     * This same-package DAO supplies the pending file count for segment sizing and takes the
     * per-row result updates.
     */
    @Resource
    private GlRptBatchFileDetailDao glRptBatchFileDetailDao;

    @Override
    public void beforeSegment(StepContext stepContext) {
        // The maps start empty with capacity 10. They are stored under each model class's full
        // name so any code holding the step context can fetch them by that name.
        HashMap<String, GlRptDefine> glRptDefineHashMap = new HashMap<>(10);
        HashMap<String, GlRptBiMappingModel> biMappingModelHashMap = new HashMap<>(10);
        HashMap<String, GlRptBatchTran> glRptBatchTranHashMap = new HashMap<>(10);
        stepContext.setParam(GlRptDefine.class.getName(), glRptDefineHashMap);
        stepContext.setParam(GlRptBiMappingModel.class.getName(), biMappingModelHashMap);
        stepContext.setParam(GlRptBatchTran.class.getName(), glRptBatchTranHashMap);
        //初始化本地及远程路径
        GlSystem glSystem = glSystemDao.getDate();
        // The dated folder is named from the system record's run date, not the current clock, so
        // every chunk of one run uses the same folder.
        String fileDate = BusiUtil.convertDate2Str(glSystem.getRunDate());
        // The local and remote roots get the same suffix, root + "GL/GLS/" + date + "/" + report
        // dir, so one layout mirrors the other. "GL" is appended directly, so each root must end
        // with a separator.
        String localFilePath = new StringBuilder().append(sftpProperties.getLroot()).append("GL").append("/").append("GLS").append("/")
                .append(fileDate).append("/").append(rptBatchProperties.getRptDir()).toString();
        String remoteFilePath = new StringBuilder().append(sftpProperties.getRoot()).append("GL").append("/").append("GLS").append("/")
                .append(fileDate).append("/").append(rptBatchProperties.getRptDir()).toString();
        stepContext.setParam("localFilePath", localFilePath);
        stepContext.setParam("remoteFilePath", remoteFilePath);
        //初始化http客户端
        HttpClient hc = new HttpClient();
        // The connect and socket timeouts come from the report properties and apply to every
        // request made through this one shared client.
        hc.getHttpConnectionManager().getParams().setConnectionTimeout(rptBatchProperties.getBiConTimeOut());
        hc.getHttpConnectionManager().getParams().setSoTimeout(rptBatchProperties.getBiSoTimeOut());
        // This closes pooled connections idle for more than 10000 ms, once, at setup; it does not
        // sweep again later.
        hc.getHttpConnectionManager().closeIdleConnections(10000L);
        stepContext.setParam("httpClient", hc);
        // The parent setup runs after all parameters are set, so they are already in the context
        // when it runs.
        super.beforeSegment(stepContext);
    }

    /**
     * 批量下载循环
     *
     * @param stepContext            the step context
     * @param glRptBatchFileDetailList the glRptBatchFileDetailList
     */
    public void writeChunk(StepContext stepContext, List<GlRptBatchFileDetail> glRptBatchFileDetailList) {
        // This relies on beforeSegment having stored the client. Without it hc is null, the
        // request throws inside fetchFileCall's try, and every row ends as "F".
        HttpClient hc = (HttpClient) stepContext.getParam("httpClient");
        for (GlRptBatchFileDetail fileDetail : glRptBatchFileDetailList) {
            // The row read in is never modified. This fresh object holds only the key, the update
            // times and the result.
            GlRptBatchFileDetail fileDetailUpd = new GlRptBatchFileDetail();
            fileDetailUpd.setDetailNo(fileDetail.getDetailNo());
            fileDetailUpd.setTranDate(new Date());
            fileDetailUpd.setTranTimestamp(BusiUtil.convertDate2Str(new Date()));
            // The stored folder and name are joined and then split back into parent and name for
            // fetchFileCall, which creates the parent folder when it is missing.
            File localFile = new File(fileDetail.getLocalFilePath(), fileDetail.getLocalFileName());
            if (fetchFileCall(fileDetail.getExportUrl(), localFile.getParentFile().getAbsolutePath(), localFile.getName(), hc)) {//下载报表
                boolean uploadFile = true;
                // When isNotNasSamePath is false, no upload is attempted and uploadFile stays
                // true, so a good download alone gives "S".
                if (fileSystemServiceImpl.isNotNasSamePath()) {
                    uploadFile = fileSystemServiceImpl.uploadFile(fileDetail.getRemoteFilePath(), localFile, "GLS");
                }
                if (uploadFile) {
                    fileDetailUpd.setFileStatus("S");
                    fileDetailUpd.setErrorDesc("报表下载成功!");
                } else {
                    fileDetailUpd.setFileStatus("F");
                    fileDetailUpd.setErrorDesc("报表上传失败!");
                }
            } else {
                fileDetailUpd.setFileStatus("F");
                fileDetailUpd.setErrorDesc("BI报表下载异常");
            }
            //清理本地文件
            if (fileSystemServiceImpl.isNotNasSamePath()) {//不是NAS共享环境
                // This runs after success and after failure alike, so a partial file left by a
                // failed download is also removed. With a shared path, files are never deleted
                // here.
                if (localFile.exists()) {
                    try {
                        // A failed delete is only logged. The status already chosen is still
                        // written.
                        if (!localFile.delete()) {
                            log.error( "清理本地文件失败");
                        }
                    } catch (Exception e) {
                        log.warn("本地文件{}下载失败:{}", localFile.getAbsolutePath(), e.getMessage());
                    }
                }
            }
            // The update runs once per row whatever the outcome, so every row in the chunk gets
            // "S" or "F" and a message.
            glRptBatchFileDetailDao.updateByPrimaryKey(fileDetailUpd);
        }
    }

    /**
     * 链接BI获取数据
     *
     * @param url      the url
     * @param savePath the savePath
     * @param fileName the fileName
     * @param hc       the hc
     * @return Boolean
     */
    private Boolean fetchFileCall(String url, String savePath, String fileName, HttpClient hc) {
        // The export URL is split into a base address and query pairs. The pairs are sent as form
        // fields in the POST body, not in the URL.
        TwoTuple<String, Map<String, String>> biParams = getRequestParam(url);

        PostMethod pm = new PostMethod(biParams.first);
        pm.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf8");
        for (Map.Entry<String, String> entry : biParams.second.entrySet()) {
            String e = entry.getKey();
            String val = biParams.second.get(e);
            pm.setParameter(e, val);
        }

        String outStr = "";
        try {
            int status = hc.executeMethod(pm);
            // Only status 200 counts as a download. Any other code, including other 2xx codes,
            // goes to the error branch and returns false.
            if (status == 200) {
                byte[] buffers = new byte[4096];
                File saveDir = new File(savePath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                File outPut = new File(saveDir, fileName);
                // An older file of the same name is removed first. If that delete fails it is only
                // logged, and FileOutputStream then overwrites the file anyway.
                if (outPut.exists()) {
                    if (!outPut.delete()) {
                        log.error("清理失败");
                    }
                }
                InputStream fRes = null;
                FileOutputStream sFileOs = null;
                try {
                    fRes = pm.getResponseBodyAsStream();
                    sFileOs = new FileOutputStream(outPut);
                    int i = 0;
                    // The body is copied in 4096-byte blocks until read returns -1. An empty body
                    // leaves an empty file and still returns true.
                    while ((i = fRes.read(buffers)) > 0) {
                        sFileOs.write(buffers, 0, i);
                    }
                    sFileOs.flush();
                } catch (Exception e) {
                    log.error("报表下载异常:" , e);
                    return false;
                } finally {
                    // An IOException from either close leaves the finally block, skips the return
                    // true, and the outer catch turns the result into false even after a full
                    // copy.
                    if (BusiUtil.isNotNull(sFileOs)) {
                        sFileOs.close();
                    }
                    if (fRes != null) {
                        fRes.close();
                    }
                }
                return true;
            }else {
                //失败
                byte[] bOut = pm.getResponseBody();
                // The error body is decoded as UTF-8, and the "msg" value under "DataInfo" is only
                // logged. The method still returns false.
                outStr = new String(bOut, "UTF-8");
                Map<String, Object> jsonObject = JSONS.parseMap(JSONS.toJSONString(outStr), new TypeReference<Map<String, Object>>() {
                });
                Map<String, Object> dataInfo = JSONS.parseMap(JSONS.toJSONString(jsonObject.get("DataInfo")), new TypeReference<Map<String, Object>>() {
                });
                String errorMsg = JSONS.toJSONString(dataInfo.get("msg"));
                log.warn("error:{}", errorMsg);
            }
        } catch (IOException | RuntimeException e) {
            // Any IOException from the request or from closing the streams, or a runtime error
            // while reading an error body, ends in false.
            log.error("报表下载异常:" ,e);
        }
        // This is reached after any non-200 reply or any exception the outer catch handles.
        return false;
    }

    /**
     * 获取BI客户端请求参数
     *
     * @param url the url
     * @return TwoTuple<String, Map < String, String>>
     */
    private TwoTuple<String, Map<String, String>> getRequestParam(String url) {
        // Example: "base?a=1&b" gives ("base", {a="1", b=""}). A pair with no '=' or with more
        // than one '=' keeps its name with an empty value, and a repeated name keeps its last
        // value.
        String biUrl = url.split("[?]")[0];
        String paramString = url.split("[?]")[1];
        String[] paramArr = paramString.split("&");
        // The capacity is the number of '&'-separated pairs.
        Map<String, String> params = new HashMap<>(paramArr.length);
        for (String aParamArr : paramArr) {
            String[] paramTmp = aParamArr.split("[=]");
            if (paramTmp.length == 2) {
                params.put(paramTmp[0], paramTmp[1]);
            } else {
                params.put(paramTmp[0], "");
            }
        }
        return new TwoTuple<>(biUrl, params);
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        int segmentSize = partitionContext.getPartitionParam().getSegmentSize();
        // Counting the pending files lets the segment size follow the thread setting.
        int fileCount = glRptBatchFileDetailDao.glRptBatchDownFileCount();
        // With a thread setting of zero or below, the configured segment size is kept unchanged.
        if (rptBatchProperties.getRptDownThreads() > 0) {
            // Example: 95 files and 4 threads give 95/4+1 = 24 with integer division, so a
            // configured size of 10 grows to 24, and 4 segments of 24 cover all 95. The +1 makes
            // up for the rounding down. The size is only ever raised, never lowered.
            int sizeTmp = fileCount / rptBatchProperties.getRptDownThreads() + 1;
            if (sizeTmp > segmentSize) {
                segmentSize = sizeTmp;
            }
        }
        // The new context copies the key field, table, write-chunk field, ids, runtime properties
        // and params map from the original and changes only the segment size. The parent then
        // builds the segments from it.
        PartitionParam partitionParam = new PartitionParam(segmentSize,
                partitionContext.getPartitionParam().getKeyField(),
                partitionContext.getPartitionParam().getTableName(),
                partitionContext.getPartitionParam().getWriteChunkField());
        PartitionContext cusContext = new PartitionContext(partitionContext.getExeId(), partitionContext.getStepName(), partitionParam, partitionContext.getRuntimeProperties());
        cusContext.putAllIntoParamsMap(partitionContext.getParamsMap());
        return super.getSegmentList(cusContext, dataLocation);
    }
}
