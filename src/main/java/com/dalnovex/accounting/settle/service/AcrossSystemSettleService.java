/*
 * Balances entries whose subject belongs to another source system. settle groups those entries by
 * owning system, branch and currency and nets each group through SettleFacadeImpl.offset with the
 * SYSTEM rule for the currency. For each group it emits the offset for the owning system plus a
 * mirrored entry for the transaction's own system. fetchSettleCrDrAmount nets a list of settlement
 * entries into the opposite direction and amount.
 */
package com.dalnovex.accounting.settle.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 系统间往来清算
 */
@Service
public class AcrossSystemSettleService {

    static final String SYSTEM = "SYSTEM";

    /**
     * 科目归属其他来源系统的分录，按归属系统、机构、币种轧差：归属系统记一笔系统间往来(清算类型SYSTEM)轧差分录，
     * 交易的来源系统记方向相反的一笔，两个系统各自平衡
     *
     * @return 系统间往来分录
     */
    public List<GlPost> settle(AcMappingParamOutPut params, BsGlTranHist bsGlTranHist, List<BsGlPost> bsGlPosts) {
        Map<String, List<BsGlPost>> groups = new LinkedHashMap<>();
        for (BsGlPost bsGlPost : bsGlPosts) {
            GlSubject glSubject = params.getSubjectMap().get(bsGlPost.getGlCode());
            // An entry is left out if its subject is unknown, has no system id, or belongs to the
            // transaction's own system.
            if (glSubject != null && BusiUtil.isNotNull(glSubject.getSystemId())
                    && BusiUtil.isNotEquals(glSubject.getSystemId(), bsGlTranHist.getSystemId())) {
                // The owning system id is the first key part and is read back by split below, so a
                // system id must not contain a pipe.
                groups.computeIfAbsent(glSubject.getSystemId() + "|" + bsGlPost.getBranch() + "|" + bsGlPost.getCcy(),
                        key -> new ArrayList<>()).add(bsGlPost);
            }
        }
        List<GlPost> settlePosts = new ArrayList<>();
        for (Map.Entry<String, List<BsGlPost>> group : groups.entrySet()) {
            GlPost ownerPost = SettleFacadeImpl.offset(group.getValue(),
                    ccy -> params.getSettleRuleMap().get(SYSTEM + "|" + ccy));
            // A balanced group yields null and gets no entries.
            if (ownerPost == null) {
                continue;
            }
            ownerPost.setSystemId(group.getKey().split("\\|")[0]);
            GlPost sourcePost = new GlPost();
            // Example: owner system B has D 300 and C 100 in one branch and currency. offset gives
            // C 200 on the SYSTEM settlement GL for B, and the copy gives D 200 for the source
            // system, with the same GL, amount and branch.
            BeanUtils.copyProperties(ownerPost, sourcePost);
            sourcePost.setSystemId(bsGlTranHist.getSystemId());
            sourcePost.setCrDrInd("D".equals(ownerPost.getCrDrInd()) ? "C" : "D");
            settlePosts.add(ownerPost);
            settlePosts.add(sourcePost);
        }
        return settlePosts;
    }

    /**
     * 来源系统的清算分录借贷轧差后，对手系统应补记的方向与金额：与来源系统的净额方向相反
     *
     * @return 方向(C/D)与金额
     */
    public TwoTuple<String, BigDecimal> fetchSettleCrDrAmount(AcMappingParamOutPut params, List<BsGlPost> sourceSettlePosts,
                                                           String systemId, String blameSystemId) {
        BigDecimal net = BigDecimal.ZERO;
        for (BsGlPost post : sourceSettlePosts) {
            // Debits add and credits subtract. D 500 and C 200 net 300 and return C 300; a zero
            // net returns D with amount zero.
            net = "D".equals(post.getCrDrInd()) ? net.add(post.getAmount()) : net.subtract(post.getAmount());
        }
        return new TwoTuple<>(net.signum() > 0 ? "C" : "D", net.abs());
    }
}
