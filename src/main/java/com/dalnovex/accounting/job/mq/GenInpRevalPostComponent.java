/*
 * Builds reversing ledger entries for a chunk of internal-transaction history and records the
 * outcome. writeChunk loads subjects into a code-keyed map and keeps one history row per reference
 * through mergeTranHist. For each kept row, genReverSalPost fetches the original posts, and
 * getGlCodeInfo turns them into reversals. The reversals are checked for debit and credit balance
 * per branch and currency, then batch-inserted. Each kept history row is then flagged S or F, and
 * unmatched references are written to the error log.
 */
package com.dalnovex.accounting.job.mq;

import com.dalnovex.accounting.business.entry.GenReverSalPostUnit;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.GlPostToBsGLPostConvert;
import com.dalnovex.accounting.convert.GlTranHistToGlUngenPostConvert;
import com.dalnovex.accounting.convert.GlUngenpostHistToErrorLogConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;
import com.dalnovex.accounting.dict.AcCrDrIndDict;
import com.dalnovex.accounting.dict.AcPostStatusDict;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.commons.exception.BusinessException;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class GenInpRevalPostComponent {

    private static final Logger log = LoggerFactory.getLogger(GenInpRevalPostComponent.class);

    @Resource
    private GlSubjectDao glSubjectDao;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;

    @Resource
    private GlErrorLogDao glErrorLogDao;

    @Resource
    private GenReverSalPostUnit genReverSalPostUnit;

    @Resource
    private GlIndexCommon glIndexCommon;

    /**
     * Order matters here: updateBatchTranHistPostFlag decides F or S from the failures that
     * genInpReversalPost collected, and makeErrorLog then writes those same failures. Only rows
     * kept by mergeTranHist get their flags updated; duplicates it drops are left untouched.
     */
    public void writeChunk(List<BsGlTranHist> glTranHistList) {
        if (log.isDebugEnabled()) {
            log.debug("glTranHists.size:" + glTranHistList.size());
        }
        // Only subjects with bsplType C or M and subjectType S go into the map. getGlCodeInfo
        // swaps the debit/credit side for posts whose GL code is in it and negates the amount for
        // all others.
        List<GlSubject> acSubjectList = glSubjectDao.selectList("selectAcSubjectInCM", new GlSubject());
        List<GlSubject> acSubjctList = acSubjectList.stream().filter(item ->
                (BusiUtil.isEquals("C", item.getBsplType())
                        || BusiUtil.isEquals("M", item.getBsplType()))
                        && BusiUtil.isEquals("S", item.getSubjectType()))
                .collect(Collectors.toList());
        // Maps.uniqueIndex builds an immutable map and throws IllegalArgumentException if two kept
        // subjects share a subject code.
        Map<String, GlSubject> acSubjectMap = Maps.uniqueIndex(acSubjctList, AcSubject -> {
            return AcSubject.getSubjectCode();
        });

        /**返回对象类**/
        GenReverSalPostUnit reverSalPostUnit = null;
        List<BsGlPost> glPostList = null;
        List<GlUngenpostHist> unGenPostList = null;

        List<BsGlTranHist> mergeTranHistList = mergeTranHist(glTranHistList);
        /**生产内部交易冲正分录**/
        reverSalPostUnit = genInpReversalPost(mergeTranHistList, acSubjectMap);
        glPostList = reverSalPostUnit.getBsGlPostList();
        unGenPostList = reverSalPostUnit.getBlUngenpostHistPoList();

        if (log.isDebugEnabled()) {
            log.debug("glPostList.size:---->>>>>>>>" + glPostList.size());
            log.debug("glPostList---->>>>>>>>" + glPostList.toString());
        }
        // checkCdAmount gets null as its second list, so it tests only the reversals themselves.
        // When it returns true they move from status O to B with balanceDealFlag N; when it
        // returns false they are inserted still in status O.
        if (checkCdAmount(glPostList, null)) {
            glPostList.forEach(e -> {
                e.setStatus("B");
                e.setBalanceDealFlag("N");
            });
        }
        // 批量插入入账流水
        if (BusiUtil.isNotNull(glPostList)) {
            bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(glPostList));
        }
        // 更新交易历史表
        updateBatchTranHistPostFlag(mergeTranHistList, unGenPostList);
        // 记录冲正失败交易
        makeErrorLog(unGenPostList, "INP");
    }

    /**
     * 内部交易历史按相关参考号降序排序后去重，用于内部交易冲正
     */
    private List<BsGlTranHist> mergeTranHist(List<BsGlTranHist> glTranHistList) {
        if (log.isDebugEnabled()) {
            log.debug("mergeTranHist---->>>>glTranHistList:" + glTranHistList.toString());
        }
        List<BsGlTranHist> innerList = new ArrayList<BsGlTranHist>();
        if (BusiUtil.isNotNull(glTranHistList)) {
            //组装临时变量
            List<BsGlTranHist> copyTempList = new ArrayList<BsGlTranHist>(glTranHistList);
            //降序排序规则，按照reference字段排序
            Collections.sort(copyTempList, Comparator.comparing(BsGlTranHist::getReference, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER.reversed())));

            Map<String, BsGlTranHist> repeatMap = new HashMap<>();
            String lastReference = null;
            // Trace with references B, B, A, A after the descending, case-insensitive sort (null
            // references first): the first B sets lastReference and is stored, and the second B is
            // skipped. The first A is stored and then replaced by the second A. The top reference
            // keeps its first row, every other reference keeps its last, and the skip test uses
            // exact, case-sensitive equals.
            for (BsGlTranHist tempTranHist : copyTempList) {
                String histReference = tempTranHist.getReference();
                //与第一个相关参考号相同的后续交易跳过，其余按相关参考号放入Map（后者覆盖前者）
                if (BusiUtil.isNotNull(lastReference) && histReference.equals(lastReference)) continue;
                if (BusiUtil.isNull(lastReference)) lastReference = histReference;
                repeatMap.put(histReference, tempTranHist);
            }
            // The returned list follows HashMap iteration order, not the sorted order.
            innerList.addAll(repeatMap.values());
        }
        if (log.isDebugEnabled()) {
            log.debug("mergeTranHist---->>>>innerList:" + innerList.toString());
        }
        return innerList;
    }


    /**
     * 内部交易冲正
     */
    private GenReverSalPostUnit genInpReversalPost(List<BsGlTranHist> glTranHistList, Map<String, GlSubject> acSubjectMap)
            throws BusinessException {
        GenReverSalPostUnit reverSalPostUnit = new GenReverSalPostUnit();
        // Empty or null input returns a fresh unit without querying the database.
        if (CollectionUtils.isEmpty(glTranHistList)) {
            reverSalPostUnit = new GenReverSalPostUnit();
            return reverSalPostUnit;
        }

        List<BsGlPost> allPostList = new ArrayList<>();
        List<GlUngenpostHist> allUngenpostList = new ArrayList<>();
        GenReverSalPostUnit genReverSalPostUnit = new GenReverSalPostUnit();
        // Each history row is reversed on its own and its posts and failures are appended, so one
        // row's lookup never affects another's.
        for (BsGlTranHist glTranHist : glTranHistList) {
            genReverSalPostUnit = genReverSalPost(glTranHist, acSubjectMap);
            allPostList.addAll(genReverSalPostUnit.getBsGlPostList());
            allUngenpostList.addAll(genReverSalPostUnit.getBlUngenpostHistPoList());
        }
        reverSalPostUnit.setBsGlPostList(allPostList);
        reverSalPostUnit.setBlUngenpostHistPoList(allUngenpostList);
        return reverSalPostUnit;
    }

    /**
     * 写入冲正失败记录异常表
     */
    private void makeErrorLog(List<GlUngenpostHist> unGenPostLists, String dataFlag) {
        if (BusiUtil.isNotNull(unGenPostLists)) {
            List<GlErrorLog> glErrorLogList = new ArrayList<GlErrorLog>();
            for (GlUngenpostHist unGenPostHist : unGenPostLists) {
                // Error descriptions longer than 4000 characters are cut to their first 4000
                // before conversion, and the cut is written back onto the history object itself.
                if (unGenPostHist.getErrorDesc().length() > 4000) {
                    unGenPostHist.setErrorDesc(unGenPostHist.getErrorDesc().substring(0, 4000));
                }
                GlErrorLog glErrorLog = GlUngenpostHistToErrorLogConvert.INSTANCE.to(unGenPostHist);
                // dataFlag tags the source of the failure; writeChunk passes INP.
                glErrorLog.setDataFlag(dataFlag);
                glErrorLogList.add(glErrorLog);
            }
            glIndexCommon.addGlErrorLogIndex(glErrorLogList);
            glErrorLogDao.insertAddBatch(glErrorLogList);
        }
    }

    /**
     * 批量更新交易历史表入账标识
     */
    private void updateBatchTranHistPostFlag(List<BsGlTranHist> glTranHists, List<GlUngenpostHist> unGenPostLists) {
        if (BusiUtil.isNull(glTranHists)) return;
        Map<String, GlUngenpostHist> unGlTranHistMap = list2map(unGenPostLists);
        for (BsGlTranHist glTranHist : glTranHists) {
            StringBuilder keyBuffer = new StringBuilder();
            // The key uses the pattern glSeqNo-systemId-tranDate, the same pattern list2map builds
            // from a failure's seqNo, systemId and tranDate. For example, glSeqNo 10, systemId S1
            // and tranDate T matches a failure keyed 10-S1-T.
            keyBuffer.append(glTranHist.getGlSeqNo()).append("-").append(glTranHist.getSystemId()).append("-").append(glTranHist.getTranDate());
            // A row is marked F only when a failure with its key exists, otherwise S. That
            // includes rows for which genReverSalPost produced nothing, such as originals that
            // were already reversed.
            glTranHist.setPostFlag(BusiUtil.isNotNull(unGlTranHistMap.get(keyBuffer.toString())) ? "F" : "S");
            glTranHist.setDataFlag("INP");
        }
        // All rows of the chunk go to updateBatchGlTranHist in one call, after their flags are
        // set.
        bsGlTranHistDao.update("updateBatchGlTranHist", glTranHists);
    }

    /**
     * 未入账历史成功构造主键Map
     */
    private Map<String, GlUngenpostHist> list2map(List<GlUngenpostHist> unGenPostLists) {
        // Maps.uniqueIndex throws IllegalArgumentException if two failures share a key, so the
        // chunk then fails after the reversals were inserted but before the history update.
        Map<String, GlUngenpostHist> resultMap = Maps.uniqueIndex(unGenPostLists,
                unGenPostHist -> {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(unGenPostHist.getSeqNo());
                    buffer.append("-");
                    buffer.append(unGenPostHist.getSystemId());
                    buffer.append("-");
                    buffer.append(unGenPostHist.getTranDate());
                    return buffer.toString();
                });
        return resultMap;
    }

    /**
     * The unit's two lists are attached before they are filled, so every exit returns the same
     * live lists. Both stay empty when the reference is null or the originals were already
     * reversed.
     */
    public GenReverSalPostUnit genReverSalPost(BsGlTranHist glTranHist, Map<String, GlSubject> acSubjectImmutableMap) throws BusinessException {
        GenReverSalPostUnit postUnit = new GenReverSalPostUnit();
        List<BsGlPost> reversedPostList = new ArrayList<>();
        List<GlUngenpostHist> failPostList = new ArrayList<>();
        postUnit.setBsGlPostList(reversedPostList);
        postUnit.setBlUngenpostHistPoList(failPostList);
        if (BusiUtil.isNotNull(glTranHist.getReference())) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("reference", glTranHist.getReference());
            paramMap.put("reversal", "R");
            // The original posts are fetched by the row's reference, with reversal R passed to the
            // selectRevalPost query.
            List<BsGlPost> revalPostList = bsGlPostDao.selectList("selectRevalPost", paramMap);
            if (log.isDebugEnabled()) {
                log.debug("genReverSalPost---->>>>revalPostList:" + revalPostList);
            }
            if (BusiUtil.isNotNull(revalPostList)) {
                //判断原流水是否已经被冲正，即 Reversal 字段是否有为 Y，若有则不冲正
                for (BsGlPost innerGlPost : revalPostList) {
                    // A single post already marked Y stops the whole reference, so none of its
                    // posts are reversed again and no failure is recorded.
                    if (BusiUtil.isEquals(innerGlPost.getReversal(), "Y"))
                        return postUnit;
                }
                // The fetched posts are changed in place, and those same objects become the
                // reversal entries.
                for (BsGlPost innerGlPost : revalPostList) {
                    // 获取交易编码会计信息
                    getGlCodeInfo(innerGlPost, glTranHist, acSubjectImmutableMap);
                }
                reversedPostList.addAll(revalPostList);
            } else {
                // When no original posts are found, the history row becomes a failure whose
                // description ends with the reference; writeChunk later marks that row F and logs
                // it.
                GlUngenpostHist glUngenpostHist = GlTranHistToGlUngenPostConvert.INSTANCE.to(glTranHist);
                glUngenpostHist.setErrorDesc("冲正未找到原交易信息" + glTranHist.getReference());
                failPostList.add(glUngenpostHist);
            }
        }
        return postUnit;
    }

    /**
     * 获取交易编码的会计信息，并对入账分录的借贷标志、金额、描述信息置位
     */
    private void getGlCodeInfo(BsGlPost innerGlPost, BsGlTranHist glTranHist,
                               Map<String, GlSubject> acSubjectMap) {
        // 查询会计科目中的会计码
        if (BusiUtil.isNotNull(acSubjectMap.get(innerGlPost.getGlCode()))) {
            // Posts on codes in the subject map swap side and keep their amount: D becomes C, and
            // any other indicator becomes D. For example, D 100 reverses to C 100.
            if (BusiUtil.isEquals(AcCrDrIndDict.CRDRIND_D.getCrDrInd(), innerGlPost.getCrDrInd())) {
                innerGlPost.setCrDrInd(AcCrDrIndDict.CRDRIND_C.getCrDrInd());
            } else {
                innerGlPost.setCrDrInd(AcCrDrIndDict.CRDRIND_D.getCrDrInd());
            }
        } else {
            // Posts on other codes keep their side and reverse by sign, so D 100 becomes D -100.
            innerGlPost.setAmount(innerGlPost.getAmount().negate());
        }
        // Every reversal starts in status O and carries reversal Y, the same mark genReverSalPost
        // treats as already reversed.
        innerGlPost.setStatus(AcPostStatusDict.STATUS_O.getStatus());
        innerGlPost.setReversal("Y");
        // Posting date, transaction type and narrative come from the history row, not from the
        // original post.
        innerGlPost.setPostDate(glTranHist.getTranDate());
        innerGlPost.setTranType(glTranHist.getTranType());
        innerGlPost.setNarrative(glTranHist.getNarrative());
    }

    /**
     * Returns true when every branch/currency group's debits equal its credits. Entries from
     * glPostPos are converted and appended to bsGlPosts first, so a non-null second argument grows
     * the caller's list.
     */
    private static boolean checkCdAmount(List<BsGlPost> bsGlPosts, List<GlPost> glPostPos) {
        try {
            if (BusiUtil.isNotNull(glPostPos)) {
                for (GlPost glPostPo : glPostPos) {
                    BsGlPost bsGlPost = GlPostToBsGLPostConvert.INSTANCE.to(glPostPo);
                    bsGlPosts.add(bsGlPost);
                }
            }
            // Groups are keyed branch + "_" + ccy, e.g. 001_CNY; any indicator other than D is
            // summed as credit.
            Map<String, List<BsGlPost>> glPostPoGroupMap = bsGlPosts.stream().collect(Collectors
                    .groupingBy(e -> e.getBranch() + "_" + e.getCcy()));
            glPostPoGroupMap.forEach((crDrFlag, glPostPoList) -> {
                BigDecimal dSumAmount = BigDecimal.ZERO;
                BigDecimal cSumAmount = BigDecimal.ZERO;
                for (BsGlPost glPostPo : glPostPoList) {
                    if (BusiUtil.isEquals(glPostPo.getCrDrInd(), "D")) {
                        dSumAmount = dSumAmount.add(glPostPo.getAmount());
                    } else {
                        cSumAmount = cSumAmount.add(glPostPo.getAmount());
                    }
                }
                // Example: a group with D 100 and C 60 plus C 40 nets to zero and passes. D 100
                // against C 90 differs by 10 and raises MQ0001.
                if (dSumAmount.subtract(cSumAmount).compareTo(BigDecimal.ZERO) != 0) {
                    throw Exceptions.createException("MQ0001");
                }
            });
        } catch (BusinessException e) {
            // A BusinessException from any group ends the check with false, and the remaining
            // groups are not checked.
            log.error("there has some error", e);
            return false;
        }
        return true;
    }

}
