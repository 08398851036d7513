/*
 * Reverses, at year end, the price-tax separation postings of financial product transfers. On the
 * last day of the run year it takes each tax subject returned for processing flag S and collects
 * the references of pre-processed postings from the last three months in both the current and
 * history pre-post tables. For each reference it builds offsetting GlPost rows from that
 * reference's detail postings. The source pre-post rows are then updated by reference, and the new
 * rows are indexed and batch-inserted per tax subject. getBatchReferenceMap gathers references,
 * getGlPostList builds the pairs and createPost fills their common fields.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToBsGlPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;
import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxDefine;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTaxPrePostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTaxPrePostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxDefineDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 金融商品转让价税分离年度处理
 */
@Service("finTradeTransferStep")
public class FinTradeTransferStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(FinTradeTransferStep.class);

    @Resource
    private GlAcctDao glAcctDao;

    @Resource
    private GlTaxDefineDao glTaxDefineDao;

    @Resource
    private BsGlTaxPrePostDao bsGlTaxPrePostDao;

    @Resource
    private BsGlTaxPrePostHistDao bsGlTaxPrePostHistDao;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private BsGlPostHistDao bsGlPostHistDao;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlPostDao glPostDao;

    @Resource
    private GlStor glStor;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private IGlStandardAcctService iGlStandardAcctService;

    @Override
    public void exe(NormalStepContext batchContext) {

        // The year-end check uses the run date from glStor, while the postings take their run date
        // and period number from the GlSystem loaded below through glSystemDao.
        Date runDate = glStor.getGlSystem().getRunDate();

        //查看今天是否是年末最后一天
        Date yearLastDate = DateUtils.getYearLastDate(runDate);
        if (BusiUtil.isNotEquals(runDate, yearLastDate)) {
            return;
        }

        GlSystem glSystem = glSystemDao.getDate();

        //取当前时间的前最近三个月
        Date beginDate = DateUtils.addDays(DateUtils.addMonths(runDate, - 3), 1);

        //处理标志为S的税金科目
        List<String> glCodeList = glTaxDefineDao.getDistinctTaxGlCodeByAT("S");
        if (BusiUtil.isNotNull(glCodeList)) {
            for (String glCode : glCodeList) {
                //查询一级科目
                Map<String, Object> glAcctsList = glAcctDao.selectByGlCode(glCode);
                if (BusiUtil.isNotNull(glAcctsList)) {
                    //查询对应的二级科目，before科目及其对应的after科目
                    List<GlTaxDefine> glTaxDefineList = glTaxDefineDao.getGlCodeByTaxGlCodeS(glCode,"S");

                    //组装GL_POST需要的数据
                    List<GlPost> glPostList = new ArrayList<>();

                    //生成referenceMap用于数据操作
                    Map<String, GlTaxDefine> batchReferenceMap = new HashMap<>();
                    Map<String, GlTaxDefine> batchReferenceHistMap = new HashMap<>();
                    // Both maps map a posting reference to the tax definition whose before subject
                    // it came from; first holds current-table references, second holds
                    // history-table ones.
                    TwoTuple<Map, Map> twoMap = getBatchReferenceMap(glTaxDefineList, beginDate, runDate);
                    if (BusiUtil.isNotNull(twoMap)) {
                        batchReferenceMap = twoMap.first;
                        batchReferenceHistMap = twoMap.second;
                    }

                    //根据referenceMap处理
                    if (BusiUtil.isNotNull(batchReferenceMap)) {
                        //根据batchMap获取需要的冲正数据
                        glPostList = getGlPostList(batchReferenceMap, glSystem);

                        for (String key : batchReferenceMap.keySet()) {
                            //更新原交易表
                            bsGlTaxPrePostDao.update("updateYearEndRDeversal",(BasePo) batchReferenceMap.get(key));
                        }
                    }

                    if (BusiUtil.isNotNull(batchReferenceHistMap)) {
                        //根据histMap获取需要的冲正数据
                        glPostList.addAll(getGlPostList(batchReferenceHistMap, glSystem));

                        for (String key : batchReferenceHistMap.keySet()) {
                            //更新原交易历史表
                            bsGlTaxPrePostHistDao.update("updateYearEndRDeversal",(BasePo) batchReferenceHistMap.get(key));
                        }
                    }

                    // A tax subject with no matching detail postings inserts nothing, while its
                    // source rows may still have been updated above.
                    if (BusiUtil.isNotNull(glPostList)) {
                        List<GlPost> glPosts = glIndexCommon.addGlPostIndex(glPostList);
                        //插入数据
                        glPostDao.insertAddBatch(glPosts);
                    }
                }
            }
        }
    }


    /**
     * 按科目获取当前表和历史表中需要处理的reference
     * @param glTaxDefineList
     * @param postDateBegin
     * @param postDateEnd
     * @return
     */
    private TwoTuple<Map, Map> getBatchReferenceMap(List<GlTaxDefine> glTaxDefineList, Date postDateBegin, Date postDateEnd) {

        //储存当前表的批量组reference
        Map<String, GlTaxDefine> batchReferenceMap = new HashMap<>();
        //储存历史表的批量组reference
        Map<String, GlTaxDefine> batchReferenceHistMap = new HashMap<>();
        //按科目去重
        Map<String, GlTaxDefine> glCodeMap = new HashMap<>();

        // Keyed by before subject, so when several definitions share a glCode, only the last one
        // in the list is kept and used for that subject's references.
        if (BusiUtil.isNotNull(glTaxDefineList)) {
            for (GlTaxDefine glTaxDefine : glTaxDefineList) {
                glCodeMap.put(glTaxDefine.getGlCode(), glTaxDefine);
            }
            Iterator iterator = glCodeMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry entry = (Map.Entry)iterator.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                String glCode = (String)key;
                GlTaxDefine glTaxDefine = (GlTaxDefine)value;

                Map<String, Object> param = new HashMap<>();
                param.put("glCode", glCode);
                param.put("beginDate", postDateBegin);
                param.put("endDate", postDateEnd);

                //查询对应的预处理数据
                List<BsGlTaxPrePost> bsGlTaxPrePostList = bsGlTaxPrePostDao.getAllPreProcessPostByGlcode(param);
                // The same window and subject are queried in both the current and history pre-post
                // tables.
                List<BsGlTaxPrePost> bsGlTaxPrePostHistList = bsGlTaxPrePostHistDao.getAllPreProcessPostHistByGlcode(param);

                //遍历，按照reference形成map
                for (BsGlTaxPrePost tmp : bsGlTaxPrePostList) {
                    String reference = tmp.getReference();
                    //批量组Map
                    batchReferenceMap.put(reference, glTaxDefine);
                }

                for (BsGlTaxPrePost tmp : bsGlTaxPrePostHistList) {
                    String reference = tmp.getReference();
                    //批量组Map
                    batchReferenceHistMap.put(reference, glTaxDefine);
                }
            }

        }

        // The result is never null: with no definitions, both maps are returned empty.
        return new TwoTuple<>(batchReferenceMap, batchReferenceHistMap);
    }

    /**
     * 生成冲正记账数据
     * @param referenceMap
     * @param glSystem
     * @return
     */
    private List<GlPost> getGlPostList(Map<String, GlTaxDefine> referenceMap, GlSystem glSystem) {
        List<GlPost> glPostList = new ArrayList<>();

        Iterator iterator = referenceMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            String reference = (String) key;
            GlTaxDefine glTaxDefine = (GlTaxDefine) value;

            //before科目
            String glCode = glTaxDefine.getGlCode();
            //after科目
            String taxGlCode = glTaxDefine.getTaxGlCode();

            //查询对应的标准科目和序号
            TwoTuple<String, String> glCodeAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(glCode);
            // Both lookups return a standard subject code and an optional sequence number; the
            // after subject's pair decides which detail lines are reversed.
            TwoTuple<String, String> taxGlCodeAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(taxGlCode);

            // A null reference is skipped and produces no postings for that entry.
            if (BusiUtil.isNotNull(reference)) {
                //获取reference对应的记账明细
                List<BsGlPost> bsGlPostList = bsGlPostDao.selectBatchGlPostByReference(reference);
                List<BsGlPostHist> bsGlPostHistList = bsGlPostHistDao.selectBatchGlPostHistByReference(reference);

                List<BsGlPost> bsGlPostListAll = new ArrayList<>();

                bsGlPostListAll.addAll(bsGlPostList);
                // History rows are converted to BsGlPost so that current and history details are
                // scanned by one loop.
                bsGlPostListAll.addAll(BsGlPostToBsGlPostHistConvert.INSTANCE.from(bsGlPostHistList));


                if (BusiUtil.isNotNull(bsGlPostListAll)) {
                    //遍历after科目的明细，生成before科目与after科目的冲正记录
                    for (BsGlPost bsGlPost : bsGlPostListAll) {
                        boolean flag = true;
                        // With no sequence number configured, any line on the after subject
                        // matches; otherwise the line's seqNo must equal it exactly, while the
                        // subject code is compared case-insensitively.
                        if (BusiUtil.isNull(taxGlCodeAndSeqNo.second)) {
                            flag = true;
                        } else {
                            flag = bsGlPost.getSeqNo().equals(taxGlCodeAndSeqNo.second);
                        }
                        if (bsGlPost.getGlCode().equalsIgnoreCase(taxGlCodeAndSeqNo.first) && flag) {
                            // The new reference prefixes the original, e.g. reference R1 becomes
                            // FinTradeReversal_R1, linking both reversal rows to the source batch.
                            String newReference = "FinTradeReversal_" + reference;
                            String narrative = reference + "-金融商品转让价税分离年末回冲";
                            BigDecimal amount = bsGlPost.getAmount();
                            //before科目冲正记录
                            GlPost glPost1 = createPost(bsGlPost, glSystem, newReference,narrative);
                            glPost1.setGlCode(glCodeAndSeqNo.first);
                            if (BusiUtil.isNotNull(glCodeAndSeqNo.second)) {
                                glPost1.setSeqNo(glCodeAndSeqNo.second);
                            }
                            glPost1.setCrDrInd(glTaxDefine.getCrDrInd());
                            // createPost set the absolute amount; it is replaced here with the
                            // signed source amount, e.g. -50.00 stays -50.00 on the before
                            // subject.
                            glPost1.setAmount(amount);
                            glPostList.add(glPost1);

                            //after科目冲正记录
                            GlPost glPost2 = createPost(bsGlPost, glSystem, newReference,narrative);
                            glPost2.setCrDrInd(glTaxDefine.getCrDrInd());
                            glPost2.setGlCode(taxGlCodeAndSeqNo.first);
                            if (BusiUtil.isNotNull(taxGlCodeAndSeqNo.second)) {
                                glPost2.setSeqNo(taxGlCodeAndSeqNo.second);
                            }
                            // Both rows carry the definition's debit/credit indicator, so opposite
                            // signs make the pair net to zero: -50.00 on the before subject pairs
                            // with 50.00 on the after subject.
                            glPost2.setAmount(amount.negate());
                            glPostList.add(glPost2);

                        }
                    }
                }
            }
        }


        // Each matching detail line adds exactly two postings; references with no matching lines
        // add none.
        return glPostList;
    }

    /**
     *
     * @param bsGlPost 交易明细对象
     * @param glSystem 系统对象
     * @param reference 交易reference
     * @param narrative 摘要
     * @return
     */
    private GlPost createPost(BsGlPost bsGlPost, GlSystem glSystem, String reference, String narrative) {
        GlPost glPost = new GlPost();
        // Currency, branch, client, sequence number, company, group client and system id are taken
        // from the source detail line, so each reversal row keeps the source line's identifying
        // fields.
        glPost.setCcy(bsGlPost.getCcy());
        glPost.setBranch(bsGlPost.getBranch());
        glPost.setClientNo(bsGlPost.getClientNo());
        glPost.setSeqNo(bsGlPost.getSeqNo());
        // A missing profit centre defaults to 99.
        glPost.setProfitCenter((String)BusiUtil.nvl(bsGlPost.getProfitCenter(),"99"));
        glPost.setPeriodNo(glSystem.getPeriodNo());
        //将原流水与新流水挂钩
        glPost.setReference(reference);
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        //账务日期
        glPost.setPostDate(glSystem.getRunDate());
        //起息日期
        glPost.setValueDate(glSystem.getRunDate());
        //冲正标志
        glPost.setReversal("N");
        glPost.setNarrative(narrative);
        glPost.setStatus("O");
        //金额取绝对值
        glPost.setAmount(bsGlPost.getAmount().abs());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setCompany(bsGlPost.getCompany());
        glPost.setGroupClient(bsGlPost.getGroupClient());
        glPost.setSystemId(bsGlPost.getSystemId());
        return  glPost;
    }

}
