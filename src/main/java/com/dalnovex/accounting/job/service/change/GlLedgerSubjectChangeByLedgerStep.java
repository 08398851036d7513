package com.dalnovex.accounting.job.service.change;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail;
import com.dalnovex.accounting.dbmodel.GlLedgerSubjectChange;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcSourceTypeDict;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerSubjectChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 功能描述：业务日期批处理-账务变更-分户科目变更
 * <pre>
 *     对账务表进行科目转换，将原科目对应的分户数据转换成新科目对应的分户数据
 * </pre>
 */
@Service("glLedgerSubjectChangeByLedgerStep")
public class GlLedgerSubjectChangeByLedgerStep extends BaseSegmentStep<GlLedgerSubjectChange, GlLedgerSubjectChange> {

    private static Logger logger = LoggerFactory.getLogger(GlLedgerSubjectChangeByLedgerStep.class);

    /**event type*/
    private static final String EVENT_TYPE = "TRF";
    /**交易类型*/
    private static final String TRAN_TYPE = "TRF";
    /**凭证摘要*/
    private static final String NARRATIVE = "分户科目变更";
    /**键分隔符*/
    private static final String SPLIT_CHAR = "-";

    @Resource
    private GlLedgerSubjectChangeDao glLedgerSubjectChangeDao;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlLedgerPostBalDao glLedgerPostBalDao;
    @Resource
    private GlLedgerAcctBalDao glLedgerAcctBalDao;

    @Resource
    private GlBusiParamDao glBusiParamDao;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private GlPostDao glPostDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private GlLedgerPostBalDetailDao glLedgerPostBalDetailDao;


    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        if(Objects.isNull(segment)){
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    public void writeChunk(StepContext stepContext,List<GlLedgerSubjectChange> glLedgerSubjectChanges) {
        if(BusiUtil.isNotNull(glLedgerSubjectChanges)){
            logger.info("glLedgerSubjectChangeByLedgerStep begin and glLedgerSubjectChanges size is [{}]",glLedgerSubjectChanges.size());
            // The system row supplies the run date for reference numbers and post dates, plus the
            // period number. The red/blue indicator picks the sign convention in genTransferPost.
            // The subject map validates codes and gives subject types.
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
            String redBlueInd = glBusiParamDao.getRedBlueInd();
            Map<String,GlSubject> glSubjectMap = acMappingParamInitComponent.dealAcSubject();
            // Vouchers for every record in the chunk are gathered here and inserted in one batch
            // only after the loop.
            List<GlPost> glPostList = new ArrayList<>();
            for(GlLedgerSubjectChange glLedgerSubjectChange:glLedgerSubjectChanges){
                // Both subjects must be configured. A missing one throws ENGINE0010, and because
                // inserts happen after the loop, nothing from the chunk has been written yet.
                GlSubject sourceGlSubject = glSubjectMap.get(glLedgerSubjectChange.getSourceSubjectCode());
                if(BusiUtil.isNull(sourceGlSubject)){
                    throw Exceptions.createException("ENGINE0010",new Object[]{glLedgerSubjectChange.getSourceSubjectCode()});
                }
                GlSubject targetSubject = glSubjectMap.get(glLedgerSubjectChange.getTargetSubjectCode());
                if(BusiUtil.isNull(targetSubject)){
                    throw Exceptions.createException("ENGINE0010",new Object[]{glLedgerSubjectChange.getTargetSubjectCode()});
                }

                // Balance rows are matched without currency, so one change record can cover rows
                // in several currencies of the same account and subject.
                GlLedgerPostBal queryParam = new GlLedgerPostBal();
                queryParam.setBranch(glLedgerSubjectChange.getBranch());
                queryParam.setBusiProd(glLedgerSubjectChange.getBusiProd());
                queryParam.setAccountingStatus(glLedgerSubjectChange.getAccountingStatus());
                queryParam.setAcctInternalKey(glLedgerSubjectChange.getAcctInternalKey());
                queryParam.setSystemId(glLedgerSubjectChange.getSystemId());
                queryParam.setAmtType(glLedgerSubjectChange.getAmtType());
                queryParam.setGlCode(sourceGlSubject.getSubjectCode());
                List<GlLedgerPostBal> glLedgerPostBalList = glLedgerPostBalDao.selectList(queryParam);
                // When no balance row matches, the record is skipped without setting its status to
                // Y, although it is still included in the batch update at the end.
                if(BusiUtil.isNull(glLedgerPostBalList)){
                    continue;
                }

                // The account-balance lookup adds currency and stays on the source subject. Its
                // product type, when a row is found, is given only to the target leg.
                GlLedgerAcctBal queryAcctParam = new GlLedgerAcctBal();
                queryAcctParam.setBranch(glLedgerSubjectChange.getBranch());
                queryAcctParam.setBusiProd(glLedgerSubjectChange.getBusiProd());
                queryAcctParam.setAccountingStatus(glLedgerSubjectChange.getAccountingStatus());
                queryAcctParam.setAcctInternalKey(glLedgerSubjectChange.getAcctInternalKey());
                queryAcctParam.setSystemId(glLedgerSubjectChange.getSystemId());
                queryAcctParam.setAmtType(glLedgerSubjectChange.getAmtType());
                queryAcctParam.setCcy(glLedgerSubjectChange.getCcy());
                // 原科目
                queryAcctParam.setGlCode(sourceGlSubject.getSubjectCode());
                GlLedgerAcctBal glLedgerAcctBal = glLedgerAcctBalDao.selectOne(queryAcctParam);
                for(GlLedgerPostBal glLedgerPostBal:glLedgerPostBalList){
                    // Zero balances produce no voucher, so genTransferPost only ever receives a
                    // strictly positive or negative balance.
                    if(glLedgerPostBal.getBalance().compareTo(BigDecimal.ZERO)==0){
                        continue;
                    }
                    genTransferPost(glPostList,sourceGlSubject,targetSubject,glLedgerPostBal,glSystem,redBlueInd,glLedgerAcctBal);
                }
                // 改为已处理
                glLedgerSubjectChange.setStatus("Y");
            }
            // glIndexCommon assigns voucher indexes before the insert, and the detail rows are
            // built from the same voucher list.
            if(BusiUtil.isNotNull(glPostList)){
                // 生成凭证
                glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPostList));
                // 补登流水
                List<GlLedgerPostBalDetail> glLedgerPostBalDetails = genGlLedgerPostBalDetails(glPostList,glSubjectMap,stepContext.getExeId());
                glLedgerPostBalDetailDao.insertAddBatch(glLedgerPostBalDetails);
            }
            // 更新登记簿状态
            glLedgerSubjectChangeDao.updateAddBatch("updateByPrimaryKey",glLedgerSubjectChanges);
        }else{
            logger.error("glLedgerSubjectChangeByLedgerStep begin but glLedgerSubjectChanges size is [0]" );
        }
    }

    /**
     * Builds the two legs for one balance row: a source-subject leg and a target-subject leg with
     * opposite debit/credit indicators and equal amounts under one reference number.
     */
    private void genTransferPost(List<GlPost> glPostList,GlSubject sourceGlSubject,GlSubject targetSubject,
                                 GlLedgerPostBal glLedgerPostBal,GlSystem glSystem,String redBlueInd,GlLedgerAcctBal glLedgerAcctBal){
        String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
        // The initial "A" indicators and zero amounts never survive, because every branch below
        // assigns both legs.
        String sourceCrDrInd = "A";
        BigDecimal sourceAmount = BigDecimal.ZERO;

        String targetCrDrInd = "A";
        BigDecimal targetAmount = BigDecimal.ZERO;
        // With indicator B the amounts are positive. A balance of 100 gives source C 100 and
        // target D 100, and -40 gives source D 40 and target C 40.
        if(BusiUtil.isEquals(redBlueInd,"B")){
            if(glLedgerPostBal.getBalance().compareTo(BigDecimal.ZERO)>0){
                sourceCrDrInd = "C";
                sourceAmount = glLedgerPostBal.getBalance();

                targetCrDrInd = "D";
                targetAmount = glLedgerPostBal.getBalance();
            }else{
                sourceCrDrInd = "D";
                sourceAmount = glLedgerPostBal.getBalance().negate();

                targetCrDrInd = "C";
                targetAmount = glLedgerPostBal.getBalance().negate();
            }
        }else{
            // Under any other indicator the amounts carry the negative sign. A balance of 100
            // gives source D -100 and target C -100, and -40 gives source C -40 and target D -40.
            if(glLedgerPostBal.getBalance().compareTo(BigDecimal.ZERO)>0){
                sourceCrDrInd = "D";
                sourceAmount = glLedgerPostBal.getBalance().negate();

                targetCrDrInd = "C";
                targetAmount = glLedgerPostBal.getBalance().negate();
            }else{
                sourceCrDrInd = "C";
                sourceAmount = glLedgerPostBal.getBalance();

                targetCrDrInd = "D";
                targetAmount = glLedgerPostBal.getBalance();
            }
        }
        // 生成凭证
        // 原科目
        glPostList.add(createPostModel(glLedgerPostBal,glSystem,referenceNo,sourceGlSubject.getSubjectCode(),
                sourceCrDrInd,sourceAmount,null));
        // 新科目
        glPostList.add(createPostModel(glLedgerPostBal,glSystem,referenceNo,targetSubject.getSubjectCode(),
                targetCrDrInd,targetAmount,glLedgerAcctBal));
    }

    /**
     * 凭证模型
     * @return 凭证
     */
    private GlPost createPostModel(GlLedgerPostBal glLedgerPostBal, GlSystem glSystem,
                                   String reference, String glCode, String crDrInd, BigDecimal amount,GlLedgerAcctBal glLedgerAcctBal) {
        // Copies the account, branch, product, currency and status fields of the balance row and
        // fills fixed GL values; only subject, indicator, amount, reference and account balance
        // differ per leg.
        GlPost glPost = new GlPost();
        glPost.setAcctInternalKey(glLedgerPostBal.getAcctInternalKey());
        glPost.setBranch(glLedgerPostBal.getBranch());
        glPost.setBusiProd(glLedgerPostBal.getBusiProd());
        glPost.setMarketingProd(glLedgerPostBal.getMarketingProd());
        // The source leg is always passed null here, so it takes the product type from the balance
        // row; the target leg also does when no account balance was found.
        glPost.setProdType(BusiUtil.isNotNull(glLedgerAcctBal)?glLedgerAcctBal.getProdType():glLedgerPostBal.getProdType());
        glPost.setSourceBranch(glLedgerPostBal.getBranch());
        glPost.setCcy(glLedgerPostBal.getCcy());
        glPost.setSystemId(glLedgerPostBal.getSystemId());
        glPost.setProfitCenter("99");
        glPost.setCompany(glLedgerPostBal.getCompany());

        glPost.setSeqNo("1");
        glPost.setStatus("A");

        glPost.setClientNo(glLedgerPostBal.getBranch());
        glPost.setSourceModule("GL");
        glPost.setAmtType(glLedgerPostBal.getAmtType());
        // Post date and value date both use the system run date, the same date the reference
        // number was built from.
        glPost.setPostDate(glSystem.getRunDate());
        // 交易日期和账务日期一致
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setSendSystem("GLS");
        glPost.setOthCcy(glLedgerPostBal.getCcy());
        glPost.setReversal("N");
        glPost.setUnReal("N");
        glPost.setAccountingStatus(glLedgerPostBal.getAccountingStatus());


        glPost.setTranType(TRAN_TYPE);
        glPost.setEventType(EVENT_TYPE);

        glPost.setSourceType(AcSourceTypeDict.SOURCE_TYPE_GL.getSourceType());
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        // 金额
        glPost.setAmount(amount);
        glPost.setReference(reference);
        glPost.setNarrative(NARRATIVE);

        glPost.setGroupClient("BOS001");
        glPost.setPeriodNo(glSystem.getPeriodNo());
        // The timestamp is taken separately for each voucher as it is built, to microsecond
        // precision.
        glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        // 批量标识
        glPost.setDataFlag("EOD");
        glPost.setBaseAcctNo(glLedgerPostBal.getBaseAcctNo());
        return glPost;
    }

    /**
     * group by 合并流水数据
     *
     * @param glPostList 凭证模型集
     * @param glSubjectMap 科目集合
     * @return glLedgerPostBalDetailList
     */
    private List<GlLedgerPostBalDetail> genGlLedgerPostBalDetails(List<GlPost> glPostList,Map<String,GlSubject> glSubjectMap,String taskRunId) {
        // Empty input gives an empty list and fetches no sequence values.
        if(BusiUtil.isNull(glPostList)){
            return new ArrayList<>();
        }
        Map<String,GlLedgerPostBalDetail> glLedgerPostBalDetailMap = new HashMap<>();
        for(GlPost glPost:glPostList){
            GlSubject glSubject = glSubjectMap.get(glPost.getGlCode());
            if(BusiUtil.isNull(glSubject)){
                throw Exceptions.createException("COMMON0001",new Object[]{glPost.getGlCode()});
            }
            // 科目类型不为I、R的不补登流水
            if(BusiUtil.isNotIn(glSubject.getGlType(),new String[]{"I","R"})){
                continue;
            }

            String key = getKey(glPost);
            // Vouchers with the same key are netted into one detail row: D adds the amount and any
            // other indicator subtracts it.
            if(glLedgerPostBalDetailMap.containsKey(key)){
                GlLedgerPostBalDetail ledgerPostBalDetail = glLedgerPostBalDetailMap.get(key);
                // 借方
                if(BusiUtil.isEquals(glPost.getCrDrInd(),"D")){
                    ledgerPostBalDetail.setAmount(ledgerPostBalDetail.getAmount().add(glPost.getAmount()));
                }else{
                    ledgerPostBalDetail.setAmount(ledgerPostBalDetail.getAmount().subtract(glPost.getAmount()));
                }
                glLedgerPostBalDetailMap.put(key,ledgerPostBalDetail);
            }else{
                // The detail branch comes from the voucher's source branch and the accounting
                // branch from its branch; createPostModel sets both to the balance row's branch.
                GlLedgerPostBalDetail glLedgerPostBalDetail = new GlLedgerPostBalDetail();
                glLedgerPostBalDetail.setAcctInternalKey(glPost.getAcctInternalKey());
                // 记流水机构取凭证里面的源账务分支
                glLedgerPostBalDetail.setBranch(glPost.getSourceBranch());
                glLedgerPostBalDetail.setAccountingBranch(glPost.getBranch());
                glLedgerPostBalDetail.setBusiProd(glPost.getBusiProd());
                glLedgerPostBalDetail.setCcy(glPost.getCcy());
                glLedgerPostBalDetail.setGlCode(glPost.getGlCode());
                glLedgerPostBalDetail.setAmtType(glPost.getAmtType());
                glLedgerPostBalDetail.setSystemId(glPost.getSystemId());
                glLedgerPostBalDetail.setTranDate(glPost.getPostDate());
                // 基础账号
                glLedgerPostBalDetail.setBaseAcctNo(glPost.getBaseAcctNo());
                // 补登状态
                glLedgerPostBalDetail.setStatus("O");
                // 账务类型
                glLedgerPostBalDetail.setAccountingStatus(glPost.getAccountingStatus());
                // 任务运行批次号
                glLedgerPostBalDetail.setTaskRunId(taskRunId);
                // 产品类型
                glLedgerPostBalDetail.setProdType(glPost.getProdType());
                // 市场产品
                glLedgerPostBalDetail.setMarketingProd(glPost.getMarketingProd());
                // Both sign conventions give the same signed detail. Under B a balance of 100
                // gives source C 100 → -100 and target D 100 → +100; otherwise source D -100 →
                // -100 and target C -100 → +100.
                if(BusiUtil.isEquals(glPost.getCrDrInd(),"D")){
                    glLedgerPostBalDetail.setAmount(glPost.getAmount());
                }else{
                    glLedgerPostBalDetail.setAmount(glPost.getAmount().negate());
                }
                glLedgerPostBalDetailMap.put(key,glLedgerPostBalDetail);

            }
        }

        List<GlLedgerPostBalDetail> glLedgerPostBalDetails = new ArrayList<>(glLedgerPostBalDetailMap.values());
        if(BusiUtil.isNotNull(glLedgerPostBalDetails) && !glLedgerPostBalDetails.isEmpty()){
            logger.debug("multGroup insert begin, the glMultGroupList size is {}", glLedgerPostBalDetails.size());
            int size = glLedgerPostBalDetails.size();
            // One block of sequence values is fetched, one per detail row, and assigned in the
            // list's iteration order of the map values.
            List<Long> seqs = GlSequences.getGlLedgerPostBalDetailIndexs(size);
            for (int i = 0; i < size; i++) {
                glLedgerPostBalDetails.get(i).setIndexId(seqs.get(i));
            }
        }

        return glLedgerPostBalDetails;
    }

    /**
     * Joins the grouping fields with "-" in fixed order: system, account key, branch, currency,
     * product, amount type, subject, accounting status, product type and marketing product. A null
     * field appears as the text null, and two separators come before the product type.
     */
    public String getKey(GlPost glPost){
        return new StringBuilder().append(glPost.getSystemId())
                .append(SPLIT_CHAR).append(glPost.getAcctInternalKey())
                .append(SPLIT_CHAR).append(glPost.getBranch())
                .append(SPLIT_CHAR).append(glPost.getCcy())
                .append(SPLIT_CHAR).append(glPost.getBusiProd())
                .append(SPLIT_CHAR).append(glPost.getAmtType())
                .append(SPLIT_CHAR).append(glPost.getGlCode())
                .append(SPLIT_CHAR).append(glPost.getAccountingStatus())
                .append(SPLIT_CHAR).append(SPLIT_CHAR).append(glPost.getProdType())
                .append(SPLIT_CHAR).append(glPost.getMarketingProd())
                .toString();
    }
}
