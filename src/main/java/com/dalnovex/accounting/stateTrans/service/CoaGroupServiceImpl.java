/*
 * Builds multi-layer posting-group rows with status O in two ways and batch inserts them.
 * coaPostGroup fans each general-ledger posting group out to every business-unit info whose source
 * currency equals the group's currency, one copy per match. coaMulPostGroup sums multi-layer
 * postings over ten elements, keeping only postings whose business unit is in the step's unit list
 * and whose currency is listed for that unit. Each path reads its own step params, and neither
 * deletes rows first.
 */
package com.dalnovex.accounting.stateTrans.service;

import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlBusinessUnitInfo;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.stateTrans.api.CoaGroupService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 分录汇总转多层账分录汇总(mul_gl_post_group，状态O)：总账分录汇总的行data_flag为GROUP，多层账分录汇总的行为POST
 */
@Service
public class CoaGroupServiceImpl implements CoaGroupService {

    /** 由总账分录汇总转来的标志 */
    public static final String DATA_FLAG_GROUP = "GROUP";
    /** 由多层账分录汇总来的标志 */
    public static final String DATA_FLAG_POST = "POST";

    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;

    @Override
    @SuppressWarnings("unchecked")
    public void coaPostGroup(List<GlPostGroup> glPostGroups, StepContext stepContext) {
        // Infos are read under the key glBusinessUnit; when there are none, nothing is written
        // even if posting groups exist.
        List<GlBusinessUnitInfo> infos = (List<GlBusinessUnitInfo>) stepContext.getParam("glBusinessUnit");
        if (BusiUtil.isNull(infos)) {
            return;
        }
        List<MulGlPostGroup> mulGlPostGroups = new ArrayList<>();
        for (GlPostGroup glPostGroup : glPostGroups) {
            for (GlBusinessUnitInfo info : infos) {
                // A posting group matching two infos yields two rows with different index ids and
                // business units, and one matching none is dropped. Example: a group whose
                // currency is the source currency of units A and B gives one row for A and one for
                // B.
                if (BusiUtil.isEquals(info.getSourceCcy(), glPostGroup.getCcy())) {
                    MulGlPostGroup mulGlPostGroup = new MulGlPostGroup();
                    // Copies every same-named property, then index id, business unit, status and
                    // flag are overwritten.
                    BeanUtils.copyProperties(glPostGroup, mulGlPostGroup);
                    mulGlPostGroup.setIndexId(GlSequences.getMulGlPostGroupIndex());
                    mulGlPostGroup.setBusinessUnit(info.getBusinessUnit());
                    mulGlPostGroup.setStatus("O");
                    mulGlPostGroup.setDataFlag(DATA_FLAG_GROUP);
                    mulGlPostGroups.add(mulGlPostGroup);
                }
            }
        }
        if (BusiUtil.isNotNull(mulGlPostGroups)) {
            mulGlPostGroupDao.insertAddBatch(mulGlPostGroups);
        }
    }

    /**
     * 业务单元属折算业务单元且分录币种为其记账源币种的分录，按业务单元、机构、币种、科目、客户、序号、利润中心、法人、
     * 集团客户及记账日期汇总：借方合计为借方发生额，贷方合计为贷方发生额，金额为借减贷
     */
    @Override
    @SuppressWarnings("unchecked")
    public void coaMulPostGroup(List<MulGlPost> mulGlPosts, StepContext stepContext) {
        // The unit list, the unit-to-currency map and GlSystem are three separate step params;
        // unitCcys must be present whenever units and postings are both non-empty, since it is
        // read for every posting.
        List<GlBusinessUnit> units = (List<GlBusinessUnit>) stepContext.getParam("glBusinessUnitList");
        Map<String, List<String>> unitCcys = (Map<String, List<String>>) stepContext.getParam("glBusinessUnitListInfo");
        GlSystem glSystem = (GlSystem) stepContext.getParam("glSystem");
        if (BusiUtil.isNull(units) || BusiUtil.isNull(mulGlPosts)) {
            return;
        }
        Set<String> unitCodes = units.stream().map(GlBusinessUnit::getBusinessUnit).collect(Collectors.toSet());
        Map<List<Object>, MulGlPostGroup> groups = new LinkedHashMap<>();
        for (MulGlPost post : mulGlPosts) {
            if (!unitCodes.contains(post.getBusinessUnit())
                    || !unitCcys.getOrDefault(post.getBusinessUnit(), Collections.emptyList()).contains(post.getCcy())) {
                continue;
            }
            // Arrays.asList gives element-wise equals and hashCode, so postings equal in all ten
            // elements, nulls included, share one group; the LinkedHashMap keeps groups in
            // first-seen order for the insert.
            List<Object> key = Arrays.asList(post.getBusinessUnit(), post.getBranch(), post.getCcy(), post.getGlCode(), post.getClientNo(),
                    post.getSeqNo(), post.getProfitCenter(), post.getCompany(), post.getGroupClient(), post.getPostDate());
            // A group and its index id are created only when a key first appears, so each group
            // draws exactly one id.
            MulGlPostGroup group = groups.computeIfAbsent(key, k -> newGroup(post, glSystem));
            // Any indicator other than C, null included, counts as debit.
            if (BusiUtil.isEquals(post.getCrDrInd(), "C")) {
                group.setCrTranAmt(group.getCrTranAmt().add(post.getAmount()));
            } else {
                group.setDrTranAmt(group.getDrTranAmt().add(post.getAmount()));
            }
            // Recomputed after each posting so the amount always equals debit minus credit.
            // Example: D 100, C 30 and D 20 on one key give debit 120, credit 30 and amount 90.
            group.setAmount(group.getDrTranAmt().subtract(group.getCrTranAmt()));
        }
        if (BusiUtil.isNotNull(groups)) {
            mulGlPostGroupDao.insertAddBatch(new ArrayList<>(groups.values()));
        }
    }

    /**
     * Starts a group from the first posting's elements with zero totals; the transaction date is
     * that posting's post date, and the period number comes from GlSystem, so glSystem must be in
     * the context.
     */
    private static MulGlPostGroup newGroup(MulGlPost post, GlSystem glSystem) {
        MulGlPostGroup group = new MulGlPostGroup();
        group.setIndexId(GlSequences.getMulGlPostGroupIndex());
        group.setBusinessUnit(post.getBusinessUnit());
        group.setBranch(post.getBranch());
        group.setCcy(post.getCcy());
        group.setGlCode(post.getGlCode());
        group.setClientNo(post.getClientNo());
        group.setSeqNo(post.getSeqNo());
        group.setProfitCenter(post.getProfitCenter());
        group.setCompany(post.getCompany());
        group.setGroupClient(post.getGroupClient());
        group.setPeriodNo(glSystem.getPeriodNo());
        group.setTranDate(post.getPostDate());
        group.setDrTranAmt(BigDecimal.ZERO);
        group.setCrTranAmt(BigDecimal.ZERO);
        group.setStatus("O");
        group.setDataFlag(DATA_FLAG_POST);
        return group;
    }
}
