/*
 * Imports an uploaded, encrypted general-ledger batch file and posts it group by group as separate
 * transactions. beforePartition downloads and decrypts the file, parses its rows, and stores them
 * in the batch detail table with one header per group number. If the file can't be parsed, it
 * stores a single header with status "P" and sets the STATUS param. processData later skips
 * posting when STATUS is "P"; otherwise it validates and posts each header's rows and records "S"
 * or "F" on the header. doAfterAllAnalysed then adds up the per-header line counts into the online
 * batch check record.
 */
package com.dalnovex.accounting.job.service.online;

import com.dalnovex.accounting.convert.GlBatchHeaderGroupToGlBatchHeaderConvert;
import com.dalnovex.accounting.dbmodel.GlAccountParam;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlBatchDetail;
import com.dalnovex.accounting.dbmodel.GlBatchDetailGroup;
import com.dalnovex.accounting.dbmodel.GlBatchHeader;
import com.dalnovex.accounting.dbmodel.GlBatchHeaderGroup;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dto.Account12209402In;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlBatchDetailGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlBatchHeaderGroupDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlAccountCheckManager;
import com.dalnovex.accounting.manager.GlAccountManager;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.accounting.util.file.FileSecurityUtil;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.online.AbstractOnlineBatchStep;
import com.dalnovex.comet.batch.online.common.BatchTranParam;
import com.dalnovex.comet.batch.online.common.BatchTranParamFactory;
import com.dalnovex.comet.batch.online.common.StepType;
import com.dalnovex.comet.batch.online.common.StepTypeFactory;
import com.dalnovex.comet.batch.online.configure.BatchOnlienCheckCommon;
import com.dalnovex.comet.batch.online.entity.BatchOnlineCheckPo;
import com.dalnovex.comet.commons.exception.BusinessException;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.commons.utils.BusiUtil;
import com.dalnovex.comet.commons.utils.JsonUtils;
import com.dalnovex.comet.file.api.model.FileData;
import com.dalnovex.comet.file.core.FileParseUtils;
import com.dalnovex.comet.rpc.api.model.head.SysHead;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Spring-managed batch step whose input and output element type are both the group header row;
 * headers are written in beforePartition and later updated in place by processData.
 */
@Component
public class BatchGlRecordOnlineStep extends AbstractOnlineBatchStep<GlBatchHeaderGroup, GlBatchHeaderGroup> {
    private static final Logger log = LoggerFactory.getLogger(BatchGlRecordOnlineStep.class);

    /**
     * 批次类型
     */
    private static final String BATCH_TYPE = "batchType";
    /**
     * 联机
     */
    private static final String ONLINE = "online";

    /**
     * '99'
     */
    private static final String PROFITCENTER="99";

    /**
     * '1'
     */
    private static final String ACCTSEQNO="1";

    /**
     * 成功
     */
    private static final String STATUS = "S";

    /**
     * 失败
     */
    private static final String STATUS_P = "P";

    /**
     * 默认GRP_NO
     */
    private static final String ERROR_GROUPNO = "9999";

    /**
     * 错误描述最大长度
     */
    private static final int MAX_INDEX = 2500;

    /**
     * 未冲账
     */
    public static final  String REVERSAL_FLAG_N = "N";

    /**
     * Accepts an optional leading sign followed by any number of digits, including none;
     * basicCheck combines it with a length check and a two-digit check to validate group numbers.
     */
    public static Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");


    @Resource
    private GlAccountCheckManager glAccountCheckManager;
    @Resource
    private GlAccountManager glAccountManager;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private BatchOnlienCheckCommon batchOnlienCheckCommon;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemServiceImpl;
    @Resource
    private GlStor glStor;
    @Resource
    private SftpProperties config;
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private GlBatchHeaderGroupDao glBatchHeaderGroupDao;
    @Resource
    private GlBatchDetailGroupDao glBatchDetailGroupDao;
    @Resource
    private BranchService branchService;


    /**
     * 根据分区条件取数
     *
     * @param partitionContext 分区参数
     * @param param            参数
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> param) {
        // The partition context's params are logged in full before only the batchNo is copied into
        // the query parameter map, so only that one key is passed on.
        log.info("partitionContext Map[{}]", partitionContext.getParamsMap());
        String batchNo = (String) partitionContext.getParam("batchNo");
        // Copies the batch number from the partition into the data-selection parameters, so the
        // rows handed to processData belong to the batch written in beforePartition.
        param.put("batchNo", batchNo);
    }

    /**
     * Returns an empty list because the file is fetched in beforePartition through downFile
     * instead.
     */
    @Override
    public List<File> downLoadFile(PartitionContext partitionContext) {
        return new ArrayList<File>();
    }

    /**
     * Builds the local target folder as lroot + "GL/" + systemId + "/" + tranDate +
     * "/batchAccounting/", downloads the named file from the fixed remote folder into it, and
     * returns the local File; any failure is logged and rethrown as SERVICE0041 with the cause's
     * message.
     */
    public File downFile(Account12209402In in) {
        String systemId = in.getSysHead().getSystemId();
        String tranDate = in.getSysHead().getTranDate();
        String localFilePath = new StringBuilder().append(this.config.getLroot()).append("GL")
                .append("/").append(systemId)
                .append("/").append(tranDate)
                .append("/").append("batchAccounting/").toString();

        //下载文件名
        String fileName = in.getBody().getFileName();

        // The local path is formed by plain concatenation, so the file name from the request
        // decides the final path; the next check rejects names that resolve outside the target
        // folder.
        String local = localFilePath.concat(fileName);

        try {
            // For example, a name of "../x.xls" resolves to the parent of batchAccounting and is
            // refused before any download takes place.
            if (!isInsideFolder(localFilePath, local)) {
                throw new IOException("invalid file name: " + fileName);
            }
            this.fileSystemServiceImpl.isDownloadFile("/TLE/tle101/".concat(fileName), localFilePath, systemId);
            return new File(local);

        } catch (Exception e) {
            log.error(e.getMessage());
            throw Exceptions.createException("SERVICE0041", new Object[]{e.getMessage()});
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test; appending the separator makes a sibling such as "batchAccountingX" and the folder
     * itself fail the test.
     */
    private static boolean isInsideFolder(String baseFolder, String filePath) throws IOException {
        String base = new File(baseFolder).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Steps run in a fixed order: read the request, initialise for online runs, download, decrypt,
     * pick the format, then parse. A parse failure writes a failure header in its own transaction
     * and returns. Otherwise it reads the header fields from the raw request JSON and hands the
     * parsed rows to createHeader.
     */
    @Override
    public void beforePartition(PartitionContext partitionContext) {
        // The request is read from the "online.batch.attrparam" JSON param; a missing param leaves
        // it null, and a parse error is only logged, leaving the initially created empty object.
        Account12209402In in = new Account12209402In();
        try {
            //入参
            in = Objects.nonNull(partitionContext.getParamsMap().get("online.batch.attrparam")) ? (Account12209402In) JsonUtils.jsonStringToObject(String.valueOf(String.valueOf(partitionContext.getParamsMap().get("online.batch.attrparam"))), Account12209402In.class) : null;
        } catch (IOException e) {
            log.error(e.getMessage());
        }
        log.info("批量文件解析-前置处理开始-[{}]", partitionContext);

        //联机批量时初始化处理
        if (ONLINE.equalsIgnoreCase((String)partitionContext.getParam(BATCH_TYPE))) {
            // initProcess runs only when batchType is "online", compared case-insensitively; other
            // batch types skip it.
            this.initProcess(partitionContext);
        }
        //文件解密，获取文件数据；
        File EnFile = downFile(in);
        // The decrypted copy goes next to the download with "Decrypt" inserted before ".xls", so
        // "a.xls" becomes "aDecrypt.xls"; a name without ".xls" keeps the same name and would
        // point at the encrypted file.
        String deFileName = EnFile.getName().replace(".xls","Decrypt.xls");
        // Removes the file name from the full path to leave the containing folder, which ends in a
        // separator and is used as a plain prefix below.
        String deFilePath = EnFile.getPath().replace(EnFile.getName(),"");
        File file = new File(deFilePath);
        if(!file.exists()){
            file.mkdir();
        }
        try {
            // Decryption failures are rethrown as SERVICE0042, so no header is written and the
            // step stops before parsing.
            FileSecurityUtil fsu = new FileSecurityUtil("<FILE_DECRYPT_KEY>");
            fsu.decrypt(EnFile.getPath(),deFilePath+deFileName);
        } catch (Exception e) {
            throw Exceptions.createException("SERVICE0042", new Object[]{e.getMessage()});
        }

        // 获取文件格式
        StepType stepType = StepTypeFactory.getStepType(partitionContext);
        // The step type's configured file format wins; the "fileConvertName" partition param is
        // used only when that format is blank.
        String fileFormat;
        if (StringUtils.isNotBlank(stepType.getFileFormat())) {
            fileFormat = stepType.getFileFormat();
        } else {
            fileFormat = (String) partitionContext.getParam("fileConvertName");
        }
        String fileName = deFileName;
        String filePath = deFilePath;
        FileData data;
        try {
            data = FileParseUtils.getFileData(filePath, fileName, fileFormat);
        } catch (Exception e) {
            //新开事务
            TransactionDefinition definition = new
                    DefaultTransactionDefinition(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
            // REQUIRES_NEW suspends any surrounding transaction, so the failure header below is
            // committed on its own even if the outer work is rolled back.
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                //文件上送内容有误，返回处理结果
                SysHead sysHead = new SysHead();
                Account12209402In.Body body = new Account12209402In.Body();
                // Falls back to empty SysHead and Body objects so that a missing request still
                // produces a header, with null fields, instead of failing here.
                if (BusiUtil.isNotNull(in) && BusiUtil.isNotNull(in.getSysHead())) {
                    sysHead = in.getSysHead();
                }
                if (BusiUtil.isNotNull(in) && BusiUtil.isNotNull(in.getBody())) {
                    body = in.getBody();
                }
                //表头表信息入库
                GlBatchHeaderGroup glBatchHeaderGroup = new GlBatchHeaderGroup();
                glBatchHeaderGroup.setGlIndexId(GlSequences.getGlBatchHeaderGroupSeq());
                glBatchHeaderGroup.setChannelSeqNo(sysHead.getSeqNo());
                glBatchHeaderGroup.setBatchStatus(STATUS_P);
                // Setting STATUS to "P" in the context is what makes processData skip posting for
                // this batch.
                partitionContext.setParam("STATUS", STATUS_P);
                glBatchHeaderGroup.setErrorDesc("文件上送内容有误，解析有误");
                glBatchHeaderGroup.setTranDate(DateUtils.parse(body.getTranDate(), null));
                glBatchHeaderGroup.setBranch(sysHead.getBranchId());
                glBatchHeaderGroup.setCcy(body.getCcy());
                glBatchHeaderGroup.setSystemId(sysHead.getSystemId());
                glBatchHeaderGroup.setNarrative(body.getNarrative());
                glBatchHeaderGroup.setFileName(body.getFileName());
                glBatchHeaderGroup.setBatchDesc(body.getBatchDesc());
                glBatchHeaderGroup.setTranType("PLJZ");
                glBatchHeaderGroup.setBatchNo((String) partitionContext.getParam("batchNo"));
                //保存table信息
                glBatchHeaderGroupDao.insert(glBatchHeaderGroup);
                transactionManager.commit(transactionStatus);
            } catch (Exception ex) {
                // An insert failure rolls back only the new transaction and rethrows the original
                // exception.
                transactionManager.rollback(transactionStatus);
                throw ex;
            }
            // Returns without calling createHeader, so no detail rows and no group headers exist
            // for this batch.
            return;
        }

        // Switches from the decrypted name back to the downloaded file's own name, which
        // createHeader compares with the name in the file content and with the batch description.
        fileName = EnFile.getName();//文件名称

        Object object = data.getTailData();
        // The file name written inside the file is read from the tail section of the parsed data
        // as the "fileName" entry.
        String name = (String) ((Map) object).get("fileName");//文件内容中的文件名称
        //解析报文-获取map--入参报文
        String context = (String) partitionContext.getParam("online.batch.attrparam");
        // The request JSON is parsed again as a raw map rather than reused from the typed object
        // read at the start; covertJSon throws SERVICE0043 if it is invalid.
        Map body = (Map) covertJSon(context).get("body");
        Map sysHead = (Map) covertJSon(context).get("sysHead");

        String ccy = (String) body.get("ccy");//货币

        String branch = (String) sysHead.get("branchId"); //机构
        String userId = (String) sysHead.get("userId");//操作员
        String systemId = (String) sysHead.get("systemId");//系统编号
        String batchNo = (String) partitionContext.getParam("batchNo"); //批次序号
        String batchDesc = (String) body.get("batchDesc");//批次描述
        String date = (String) body.get("tranDate");//会计日期
        String narrative = (String) body.get("narrative");//交易摘要
        String ChannelSeqNo = (String) sysHead.get("seqNo");//渠道序号

        // A null date string or one that can't be parsed leads to a null date depending on
        // DateUtils; inputCheck later rejects headers with a null date.
        Date tranDate = DateUtils.parse(date, null);

        createHeader(data.getBodyData(), ccy, branch, tranDate, batchNo, batchDesc, userId, name, fileName, systemId, narrative, ChannelSeqNo);

        log.info("批量文件解析-前置处理结束-[{}]", partitionContext);
    }

    /**
     * Counts detail lines, not headers: each header adds its credit plus debit line counts to the
     * success total when its status is "S" and to the failure total otherwise. For example, an "S"
     * header with 2 credit and 1 debit lines and an "F" header with 1 of each give 3 successes, 2
     * failures and 5 in total.
     */
    @Override
    public void doAfterAllAnalysed(PartitionContext batchContext) {
        //处理文件处理结果
        try {
            BatchTranParam onlineBatchParam = BatchTranParamFactory.getBatchTranParam(batchContext);
            String batchNo = onlineBatchParam.getBatchNo();
            Map<String, Object> headerParam = new HashMap<>();
            headerParam.put("batchNo", batchNo);
            // Headers are read back by batch number, so the statuses written by processData are
            // the ones counted; that includes a single "P" header left by a parse failure.
            List<GlBatchHeaderGroup> headerGroupList = glBatchHeaderGroupDao.selectByBatchNo(headerParam);
            //根据头表状态及借贷笔数汇总成功与失败笔数
            long successNumber = 0L,//成功笔数
                    failureNumber = 0L, //失败笔数
                    totalNumber = 0L;//总笔数

            for (int i = 0; i < headerGroupList.size(); i++) {
                if (headerGroupList.get(i).getBatchStatus().equals(STATUS)) {
                    successNumber = successNumber + headerGroupList.get(i).getCrNoItems()
                            + headerGroupList.get(i).getDrNoItems();
                } else {
                    failureNumber = failureNumber + headerGroupList.get(i).getCrNoItems()
                            + headerGroupList.get(i).getDrNoItems();
                }
            }
            totalNumber = failureNumber + successNumber;
            //更新联机批量交互处理状态表
            BatchOnlineCheckPo whereParameter = new BatchOnlineCheckPo();
            BatchOnlineCheckPo setParameter = new BatchOnlineCheckPo();
            // Only the check record whose job run id matches this run is updated; the set object
            // carries the three counts and the final transaction status.
            whereParameter.setJobRunId(onlineBatchParam.getJobRunId());
            setParameter.setTotalNumber((int) totalNumber); //总笔数
            setParameter.setSuccessNumber((int) successNumber);//成功笔数
            setParameter.setFailureNumber((int) failureNumber);//失败笔数
            // The run is marked "S" even when some or all headers failed; failures show only in
            // failureNumber.
            setParameter.setTranStatus(STATUS);
            this.batchOnlienCheckCommon.update(setParameter, whereParameter);
        } catch (Exception e) {
            // Logs and rethrows, so a failed summary still fails the step.
            log.error("批量文件解析-文件处理结果汇总异常-[{}]-[{}]", e.getMessage(), e);
            throw e;
        }
    }

    //创建数据
    private void createHeader(List<GlBatchDetailGroup> glBatchDetail, String ccy, String branch, Date tranDate
            , String batchNo, String batchDesc, String userId, String name, String fileName, String systemId, String narrative
            , String ChannelSeqNo) {
        //按组别归集明细并补充字段
        Map<String, List<GlBatchDetailGroup>> mapHeader = new HashMap<>();
        // Each detail row keeps an existing id or gets a new sequence value, is stamped with the
        // batch number and status "A", and is added to the list for its group; a row with no group
        // number is put under "9999", which basicCheck later reports as a missing group.
        for (GlBatchDetailGroup detail : glBatchDetail) {
            //数据补充
            detail.setGlIndexId((Long) BusiUtil.nvl(detail.getGlIndexId(), GlSequences.getGlBatchDetailGroupSeq())); //ID
            String groupNo = (String) BusiUtil.nvl(detail.getGroupNo(), ERROR_GROUPNO);
            detail.setGroupNo(groupNo);//组别NO
            detail.setBatchNo(batchNo); //批次NO
            detail.setBatchStatus("A"); //处理状态
            //按组别对明细分组
            List<GlBatchDetailGroup> list = mapHeader.get(groupNo);
            // LinkedList keeps the file order of rows within each group; the HashMap itself does
            // not keep group order, so headers are created in no fixed group order.
            if (BusiUtil.isNull(list)) {
                list = new LinkedList<>();
                mapHeader.put(groupNo, list);
            }
            list.add(detail);
        }

        //组别分组，拆分多笔交易 提交多笔交易
        List<GlBatchHeaderGroup> headers = new ArrayList<>(mapHeader.size());

        //生成交易头表信息
        for (Map.Entry<String, List<GlBatchDetailGroup>> entry : mapHeader.entrySet()) {
            // Exactly one header is built per distinct group number, and each one gets its own id
            // from the header sequence.
            GlBatchHeaderGroup header = new GlBatchHeaderGroup();
            header.setGlIndexId(GlSequences.getGlBatchHeaderGroupSeq());
            // These checks are batch-level and the same for every group, so when one fails, every
            // group header gets the same message and status "F".
            String errorDesc = null;
            //文件内容中的文件名称判空
            if (BusiUtil.isNull(name)) {
                // The name checks are tested in order and only the first one that fails is
                // recorded: a missing in-file name, then a mismatch with the uploaded name, then a
                // batch description that differs from the uploaded name.
                errorDesc = "批量文件内容中的‘文件名称’不能为空";
                //校验文件名称一致性
            } else if (BusiUtil.isNotEquals(name, fileName)) {
                errorDesc = "上传文件名称与批量文件内容中的‘文件名称’不一致";
                //校验与批次描述一致性
            } else if (BusiUtil.isNotEquals(batchDesc, fileName)) {
                // The batch description must equal the uploaded file's name exactly, extension
                // included, for a header to stay at status "A".
                errorDesc = "上传文件名称与‘批次描述’不一致";
            }

            header.setCcy(ccy);
            header.setGroupNo(entry.getKey());
            header.setBranch(branch);
            header.setTranType("PLJZ");
            header.setBatchNo(batchNo);
            header.setUserId(userId);
            header.setBatchDesc(batchDesc);
            header.setTranDate(tranDate);
            header.setSystemId(systemId);
            header.setFileName(fileName);
            header.setNarrative(narrative);
            header.setChannelSeqNo(ChannelSeqNo);
            header.setBatchStatus("A");
            // A header marked "F" here still reaches processData; its stored error text makes
            // inputCheck throw there, so its rows are never posted.
            if (BusiUtil.isNotNull(errorDesc)) {
                header.setErrorDesc(errorDesc);
                header.setBatchStatus("F");
            }
            // Fills the header's credit and debit totals and line counts from this group's rows
            // only.
            setFiled(header, entry.getValue());
            headers.add(header);
        }
        //插入明细表
        //插入头表
        this.glBatchDetailGroupDao.insertAddBatch(glBatchDetail);
        this.glBatchHeaderGroupDao.insertAddBatch(headers);
    }

    /**
     * Sums amounts and counts lines per side. Only "D" counts as debit; any other indicator,
     * including null, counts as credit, and a null amount adds zero. For example, rows D 100, C 60
     * and C 40 give drAmt 100 with 1 item and crAmt 100 with 2 items.
     */
    private void setFiled(GlBatchHeaderGroup header, List<GlBatchDetailGroup> detailGroup) {
        BigDecimal cr = BigDecimal.ZERO;
        BigDecimal dr = BigDecimal.ZERO;
        int crNum = 0;
        int drNum = 0;
        for (GlBatchDetailGroup detail : detailGroup) {
            String crDrInd = detail.getCrDrInd();
            if ("D".equals(crDrInd)) {
                dr = dr.add((BigDecimal) BusiUtil.nvl(detail.getTranAmt(), BigDecimal.ZERO));
                drNum++;
            } else {
                cr = cr.add((BigDecimal) BusiUtil.nvl(detail.getTranAmt(), BigDecimal.ZERO));
                crNum++;
            }
        }
        header.setCrAmt(cr);
        header.setDrAmt(dr);
        header.setCrNoItems(crNum);
        header.setDrNoItems(drNum);
    }

    /**
     * Left empty because the detail and header rows are already written by createHeader during
     * beforePartition.
     */
    @Override
    public void processInsertData(PartitionContext partitionContext, List<List<GlBatchHeaderGroup>> bodyDatas) {
    }

    /**
     * Posts each group header as its own accounting transaction. The header list must not be
     * empty, because the batch number of its first element is used to load the detail rows of the
     * whole batch.
     */
    @Override
    public void processData(StepContext stepContext, List<GlBatchHeaderGroup> glBatchHeaderGroupList) {
        String status = (String) stepContext.getParam("STATUS");
        // A "P" status from a parse failure skips all posting, leaving the failure header as
        // written.
        if (BusiUtil.isNotEquals(status, STATUS_P)) {
            String context = (String) stepContext.getParam("online.batch.attrparam");
            Map conMap = covertJSon(context);
            Map sysHead = (Map) conMap.get("sysHead");
            String systemId = (String) sysHead.get("systemId");
            String sourceType = (String) sysHead.get("sourceType");
            String channelSeqNo = (String) sysHead.get("seqNo");
            String userId = (String) sysHead.get("userId");

            //1. 根据交易类型获取账务规则配置
            GlAccountParam accountParam = glAccountManager.getAccountParam(systemId, sourceType, "PLJZ");

            //获取detail信息
            Map param = new HashMap<>();
            param.put("batchNo", glBatchHeaderGroupList.get(0).getBatchNo());
            // All detail rows of the batch are loaded once and grouped by group number, so each
            // header can find its rows by its own group number.
            List<GlBatchDetailGroup> detailGroup = glBatchDetailGroupDao.<GlBatchDetailGroup>selectList("selectList", param);
            //按组别分组
            Map<String, List<GlBatchDetailGroup>> glPostPoGroupMap = detailGroup.stream().collect(Collectors.groupingBy(detailList -> (detailList.getGroupNo())));
            // The branch and subject maps are fetched once per call and reused in basicCheck for
            // every row of every header.
            Map<String, GlFmBranch> fmBranchMap = glStor.getAllFmBranchMap(); //机构
            Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap(); //科目

            //循环处理多笔交易
            for (GlBatchHeaderGroup headerGroup : glBatchHeaderGroupList) {
                // A new reference number, derived from the header's transaction date, is made for
                // each header; covertModel copies it to every detail row of that group.
                String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(headerGroup.getTranDate()));
                headerGroup.setUserId(userId);
                headerGroup.setTranType("PLJZ");
                headerGroup.setSystemId(systemId);
                headerGroup.setChannelSeqNo(channelSeqNo);
                headerGroup.setReference(reference);
                // Only BusinessException is caught per header, so a failed group is marked "F" and
                // the loop continues; any other exception stops the whole call.
                try {
                    //汇总头表已有的错误信息
                    StringBuilder errDesc = new StringBuilder();
                    // Seeding the buffer with the header's stored error text means inputCheck
                    // throws whenever createHeader already marked this header as failed.
                    if (BusiUtil.isNotNull(headerGroup.getErrorDesc())) {
                        errDesc.append(headerGroup.getErrorDesc());
                    }
                    GlBatchHeader header = GlBatchHeaderGroupToGlBatchHeaderConvert.INSTANCE.to(headerGroup); //转换为交易头
                    header.setReversal(REVERSAL_FLAG_N);
                    //校验交易头币种、机构、交易日期
                    inputCheck(errDesc, header);
                    //组装明细
                    List<GlBatchDetail> details = covertModel(glPostPoGroupMap.get(headerGroup.getGroupNo()), headerGroup, fmBranchMap, acSubjectMap, reference);
                    // checkDataForPljz runs before mainData, so the group's rows are validated
                    // together before posting; both run only when the group has detail rows.
                    if (glPostPoGroupMap.containsKey(headerGroup.getGroupNo())) {
                        //校验并记账
                        glAccountCheckManager.checkDataForPljz(accountParam, header, details, headerGroup.getGroupNo());
                        glAccountManager.mainData(accountParam, header, details);
                    }
                    // Overwrites any earlier error text, so a successful header ends with status
                    // "S" and a fixed success message.
                    headerGroup.setErrorDesc("运行成功");
                    headerGroup.setBatchStatus(STATUS);
                } catch (BusinessException e) {
                    log.info("header解析错误内容：" + e.toString());
                    String desc = e.getMessage();
                    // Keeps the first 2500 characters of the message so the stored error text
                    // stays at that size; a null message would fail at this length check.
                    if (desc.length() > 2500){
                        desc = desc.substring(0, 2500);
                    }
                    headerGroup.setErrorDesc(desc);
                    headerGroup.setBatchStatus("F");
                }
                // Each header's result is written right after it is processed, so the headers
                // already handled keep their status even if a later header throws something other
                // than BusinessException.
                this.glBatchHeaderGroupDao.updateByBatchNo(headerGroup);
            }
        }
    }

    private Map covertJSon(String context) {
        try {
            // Any IOException from JSON parsing becomes SERVICE0043 and loses the original
            // message.
            return JsonUtils.jsonStringToMap(context);
        } catch (IOException e) {
            throw Exceptions.createException("SERVICE0043");
        }
    }


    /**
     * Converts a group's stored rows into posting rows. It validates every row before failing, so
     * one GL0000 error lists the problems of all bad rows separated by spaces, and no rows are
     * returned for the group when any row fails.
     */
    public List<GlBatchDetail> covertModel(List<GlBatchDetailGroup> glBatchDetailGroupList
            , GlBatchHeaderGroup glBatchHeaderGroup, Map<String, GlFmBranch> fmBranchMap
            , Map<String, GlSubject> acSubjectMap, String reference) {
        List<GlBatchDetail> result = new LinkedList<>();
        StringBuilder errorDesc = new StringBuilder();
        boolean errorFlag = false;
        for (GlBatchDetailGroup detail : glBatchDetailGroupList) {
            try {
                GlBatchDetail glBatchDetail = new GlBatchDetail();
                //基础校验
                TwoTuple<GlAcct, String> glAcctAndClientNo = basicCheck(detail, fmBranchMap, acSubjectMap);

                // On the account path this is the row read from the database; on the
                // branch/subject path it is an empty GlAcct, so its account number is null and the
                // else branch below is taken.
                GlAcct glAcct = glAcctAndClientNo.first;
                String clientNo = glAcctAndClientNo.second;
                glBatchDetail.setItemNo(detail.getItemNo());
                glBatchDetail.setPostDate(glBatchHeaderGroup.getTranDate());
                glBatchDetail.setValueDate(glBatchHeaderGroup.getTranDate());
                glBatchDetail.setCrDrInd(detail.getCrDrInd());
                glBatchDetail.setTranAmt(detail.getTranAmt());
                glBatchDetail.setReference(reference);
                glBatchDetail.setNarrative(detail.getNarrative());
                // With an account number, code, currency, branch, client, sequence, company and
                // profit center all come from the stored account, and the header currency is not
                // used.
                if (BusiUtil.isNotNull(glAcct.getGlAcctNo())) {
                    glBatchDetail.setGlCode(glAcct.getGlCode());
                    glBatchDetail.setGlAcctNo(glAcct.getGlAcctNo());
                    glBatchDetail.setCcy(glAcct.getCcy());
                    glBatchDetail.setBranch(glAcct.getBranch());
                    glBatchDetail.setClientNo(glAcct.getClientNo());
                    glBatchDetail.setAcctSeqNo(glAcct.getSeqNo().toString());
                    glBatchDetail.setItemNo(detail.getItemNo());
                    glBatchDetail.setCompany(glAcct.getCompany());
                    glBatchDetail.setProfitCenter(glAcct.getProfitCenter());
                    glBatchDetail.setPostDate(glBatchHeaderGroup.getTranDate());
                    glBatchDetail.setValueDate(glBatchHeaderGroup.getTranDate());
                } else {
                    // Without an account, the client number from the branch lookup is used,
                    // together with sequence "1", profit center "99" and the default company;
                    // currency comes from the header.
                    glBatchDetail.setClientNo(clientNo);
                    glBatchDetail.setItemNo(detail.getItemNo());
                    glBatchDetail.setAcctSeqNo(ACCTSEQNO);
                    glBatchDetail.setProfitCenter(PROFITCENTER);
                    glBatchDetail.setCompany(glStor.getDefaultCompany());
                    //填入内容
                    glBatchDetail.setGlCode(detail.getGlCode());
                    glBatchDetail.setBranch(detail.getBranch());
                    glBatchDetail.setCcy(glBatchHeaderGroup.getCcy());
                    glBatchDetail.setPostDate(glBatchHeaderGroup.getTranDate());
                    glBatchDetail.setValueDate(glBatchHeaderGroup.getTranDate());
                }
                result.add(glBatchDetail);
            } catch (Exception e) {
                // Catches any exception per row, including the GL0000 from basicCheck, so the loop
                // goes on to the remaining rows.
                errorDesc.append(e.getMessage() + " ");
                errorFlag = true;
            }
        }
        if (errorFlag) {
            throw Exceptions.createException("GL0000", new Object[]{errorDesc.toString()});
        }
        return result;
    }

    /**
     * 交易头基础校验
     *
     * @param errDesc
     * @param glBatchHeader
     */
    public void inputCheck(StringBuilder errDesc, GlBatchHeader glBatchHeader) {
        //组装总账头部数据，验证头表必输字段
        GlBatchHeader hearder = new GlBatchHeader();
        // errDesc may already contain the header's stored error text, so a header with all three
        // fields set still throws when that text is non-empty; the missing-field messages are
        // appended after that text.
        if (glBatchHeader.getCcy() != null) {
            hearder.setCcy(glBatchHeader.getCcy());
        } else {
            errDesc.append("-交易币种不能为空-");
        }
        if (glBatchHeader.getBranch() != null) {
            hearder.setBranch(glBatchHeader.getBranch());
        } else {
            errDesc.append("-默认机构不能为空-");
        }
        if (glBatchHeader.getTranDate() != null) {
            hearder.setTranDate(glBatchHeader.getTranDate());
        } else {
            errDesc.append("-交易日期不能为空-");
        }
        log.info("header的基础校验，错误内容：" + errDesc.toString());
        // The combined text from the header's earlier errors and the missing fields is thrown as
        // one GL0000 error, which processData stores on the header.
        if (errDesc.length() > 0 && errDesc != null) {
            throw Exceptions.createException("GL0000", new Object[]{errDesc.toString()});
        }


    }

    /**
     * 基础校验
     *
     * @param detail
     * @param fmBranchMap
     * @param acSubjectMap
     * @return
     */
    public TwoTuple<GlAcct, String> basicCheck(GlBatchDetailGroup detail, Map<String, GlFmBranch> fmBranchMap, Map<String, GlSubject> acSubjectMap) {
        // Checks one row and collects every message before throwing one GL0000 error. A row must
        // give either a GL account number alone, or both a branch and a GL code. It must also have
        // a C or D indicator and a non-zero amount. On success it returns the looked-up account,
        // or an empty GlAcct, together with the branch's internal client number, which is null on
        // the account path.
        boolean errorFlag = false;

        GlAcct glAcct = new GlAcct();
        String clientNo = null;
        StringBuilder errDesc = new StringBuilder();
        //1. 序号不能为空
        if (BusiUtil.isNull(detail.getItemNo())) {
            // Messages are appended to the buffer here and the exception is thrown only at the
            // end, so all problems of a row are reported together.
            errDesc.append("-序号不可为空-");
            errorFlag = true;
        }
        //2. 组别不能为空,且两位数
        if (BusiUtil.isEquals(detail.getGroupNo(), ERROR_GROUPNO)) {
            errDesc.append("-组别不可为空-");
            errorFlag = true;
        }
        // Apart from the 9999 marker, a group number must be exactly two digits and must match
        // the pattern.
        if (BusiUtil.isNotEquals(detail.getGroupNo(), ERROR_GROUPNO) && (detail.getGroupNo().length() != 2 || !pattern.matcher(detail.getGroupNo()).matches() || !detail.getGroupNo().matches("\\d{2}"))) {
            // For example, "05" passes, "5" fails on length, and "+1" has length 2 and matches the
            // pattern but fails the two-digit test.
            errDesc.append("-组别应为正确的两位数字-");
            errorFlag = true;
        }
        //提示内容
        String groupNo = (String) BusiUtil.nvl(detail.getGroupNo(), "【上送模板中没有填写】");
        String seqNo = detail.getItemNo() == null ? "【上送模板中没有填写】" : String.valueOf(detail.getItemNo());
        // The row location is appended after the group and item messages, so every later message
        // follows the group and row it refers to in the text.
        errDesc.append("模板文件中第" + groupNo + "组第" + seqNo + "行");
        //总帐账户、机构号、科目号不是全部为空
        if (BusiUtil.isNullAll(detail.getGlAcctNo(), detail.getBranch(), detail.getGlCode())) {
            errDesc.append("-总账账户、机构号、科目号不可以全部为空（1.总账账户；2.机构号与科目号，必须二选一录入）-");
            errorFlag = true;
        } else {
            //总帐 账号 机构，科目不能同时有值
            if (BusiUtil.isNotNull(detail.getGlAcctNo()) && (BusiUtil.isNotNull(detail.getBranch()) || BusiUtil.isNotNull(detail.getGlCode()))) {
                // An account number together with either a branch or a code is rejected; the
                // account lookup further down then also stays skipped, because it needs both
                // branch and code to be empty.
                errDesc.append("-录入总账账号时，机构和科目必须全部为空-");
                errorFlag = true;
            }
            //没有总账账号时机构和科目必须都录入
            if (BusiUtil.isNull(detail.getGlAcctNo()) && (BusiUtil.isNull(detail.getBranch()) || BusiUtil.isNull(detail.getGlCode()))) {
                // With no account number, a branch alone or a code alone is reported here and
                // again by the two special checks at the end, so such a row carries two messages.
                errDesc.append("-不录入总账账号时，机构和科目必须全部录入-");
                errorFlag = true;
            }
        }
        //2. 借贷标志不能为空
        if (BusiUtil.isNull(detail.getCrDrInd())) {
            errDesc.append("-借贷标志不可以为空-");
            errorFlag = true;
        }
        if (!BusiUtil.isIn(detail.getCrDrInd(), "C", "D")) {
            // A null indicator fails this check as well as the null check above, so it produces
            // both messages.
            errDesc.append("-借贷标志只能是 C(贷方)/D(借方)-");
            errorFlag = true;
        }
        //3.交易金额不能为空或者为0
        if (BusiUtil.isNull(detail.getTranAmt()) || detail.getTranAmt().compareTo(BigDecimal.ZERO) == 0) {
            // Only exact zero is rejected here; a negative amount passes this check.
            errDesc.append("-交易金额不能为空或者为零-");
            errorFlag = true;
        }
        //机构和科目都有值且无总账账号时，验证上送的机构和科目在数据库中是否存在
        if (BusiUtil.isNotNullAll(detail.getBranch(), detail.getGlCode()) && BusiUtil.isNull(detail.getGlAcctNo())) {
            //机构
            if (!fmBranchMap.containsKey(detail.getBranch())) {
                // The branch must be a key of the branch map and must not have its transaction
                // indicator set to "N".
                errDesc.append("-上送机构号不存在-");
                errorFlag = true;
            } else if (BusiUtil.isNotNull(fmBranchMap.containsKey(BusiUtil.nvl(detail.getBranch(), "~"))) && BusiUtil.isEquals(fmBranchMap.get(detail.getBranch()).getTranBrInd(), "N")) {
                errDesc.append("-上送机构号为非交易行（或已经被机构撤并）-");
                errorFlag = true;
            }
            //科目
            if (!acSubjectMap.containsKey(detail.getGlCode())) {
                // The subject must exist, allow manual accounting (its flag not "N") and not have
                // status "D"; these last two checks run only when the subject exists.
                errDesc.append("-上送科目号不存在-");
                errorFlag = true;
            } else {

                if (BusiUtil.isNotNull(acSubjectMap.containsKey(BusiUtil.nvl(detail.getGlCode(), "~"))) && BusiUtil.isEquals((acSubjectMap.get(detail.getGlCode()).getManualAccount()), "N")) {
                    errDesc.append("-上送科目号不允许手工批量记账-");
                    errorFlag = true;
                }
                if (BusiUtil.isEquals((acSubjectMap.get(detail.getGlCode()).getSubjectStatus()), "D")) {
                    errDesc.append("-上送科目号状态为停用-");
                    errorFlag = true;
                }
                // The client number is looked up only when the subject exists, even if the branch
                // or subject checks above have already failed.
                clientNo = branchService.getInternalClient(detail.getBranch());
            }

        }

        // The account is read from the database only on the account-only path; a missing account
        // is reported, and an empty GlAcct is returned on the other paths.
        if (BusiUtil.isNullAll(detail.getBranch(), detail.getGlCode()) && BusiUtil.isNotNull(detail.getGlAcctNo())) {
            //总帐账号
            glAcct = glAcctDao.selectByAcctNo(detail.getGlAcctNo());
            if (BusiUtil.isNull(glAcct)) {
                errDesc.append("-总账账号不存在-");
                errorFlag = true;
            }
        }


        //特殊校验 ：若仅填机构 不填科目 交易报错：科目不允许为空
        if (BusiUtil.isNotNull(detail.getBranch()) && BusiUtil.isNullAll(detail.getGlAcctNo(), detail.getGlCode())) {
            errDesc.append("-未输入“总账账户”，仅输入“交易机构”，交易报错：科目不允许为空-");
            errorFlag = true;
        }

        if (BusiUtil.isNotNull(detail.getGlCode()) && BusiUtil.isNullAll(detail.getGlAcctNo(), detail.getBranch())) {
            errDesc.append("-未输入“总账账户”，仅输入“科目”，交易报错：交易机构不允许为空-");
            errorFlag = true;
        }
        log.info("detail基础校验，错误内容：" + errDesc.toString());
        // Throws only after all checks, with the buffer starting with any group and item messages,
        // then the row location, then the remaining messages.
        if (errorFlag) {
            throw Exceptions.createException("GL0000", new Object[]{errDesc.toString()});
        }
        // Returned only when no check failed; covertModel uses the account's number to choose
        // between the account path and the branch/subject path.
        return new TwoTuple<GlAcct, String>(glAcct, clientNo);
    }



}
