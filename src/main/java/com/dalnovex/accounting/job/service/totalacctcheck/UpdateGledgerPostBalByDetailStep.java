/*
 * Applies balance-detail rows to the ledger post balance table chunk by chunk. For each chunk it
 * loads the existing balances of the chunk's account internal keys at this node's branch and
 * indexes them by a composite string key. It then adds each detail's amount to the matching
 * balance, or to a new balance that is pending insert. Updates are batched first, then inserts,
 * and finally every detail in the chunk is marked "P" through a named update statement. Balances
 * and details are matched only through createKeyForBal and createKeyForBalDetail.
 */
package com.dalnovex.accounting.job.service.totalacctcheck;

import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDetailDao;
import com.dalnovex.accounting.job.base.AcSegmentConditionMap;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 按GL_LEDGER_POST_BAL_DETAIL更新GL_LEDGER_POST_BAL
 */
@Service("updateGledgerPostBalByDetailStep")
public class UpdateGledgerPostBalByDetailStep extends BaseSegmentStep<GlLedgerPostBalDetail, GlLedgerPostBalDetail> {

    private static final Logger log = LoggerFactory.getLogger(UpdateGledgerPostBalByDetailStep.class);

    private static final String FOR_UPDATE_BY_PRIMARY_KEY = "selectForUpdateByPrimaryKey";

    /**
     * This is the named statement that persists the "P" status set in memory on each detail.
     */
    private static final String UPDATE_DETAIL_STATUS = "updateGledgerPostBalByDetailOfStatusStep";

    private static final String GL_LEDGER_POST_BAL_DETAIL = "GL_LEDGER_POST_BAL_DETAIL";

    /**
     * The separator keeps adjacent key fields distinct, so that for example system "A1" with key
     * "2" cannot collide with system "A" with key "12".
     */
    private static final String SPLIT_CHAR = "-";

    @Resource
    private GlLedgerPostBalDao glLedgerPostBalDao;

    @Resource
    private GlLedgerPostBalDetailDao glLedgerPostBalDetailDao;

    @Resource
    private AcSegmentConditionMap acSegmentConditionMap;

    @Override
    public void getSegmentCondMap(PartitionContext partitionParam, Map<String, Object> map){
        acSegmentConditionMap.setSegmentConditionMap(partitionParam, map);
    }

    /**
     * 按GL_LEDGER_POST_BAL_DETAIL更新GL_LEDGER_POST_BAL, 更新GL_LEDGER_POST_BAL_DETAIL
     */
    @Override
    public void writeChunk(StepContext batchContext, List<GlLedgerPostBalDetail> glLedgerPostBalDetails) {

        // The node id of the data location serves as the branch that limits the balance lookup.
        String branch = batchContext.getDataLocation().getNodeId();
        //循环将分录散列key存入集合,并去重,用于查找余额表
        Set<Long> acctInternalKeys = glLedgerPostBalDetails.stream().map(GlLedgerPostBalDetail::getAcctInternalKey).collect(Collectors.toSet());
        // An empty chunk returns before any lookup or write, so no detail status is changed.
        if(BusiUtil.isNull(acctInternalKeys))
            return;
        //根据账户散列key集合查找余额表
        List<GlLedgerPostBal> glLedgerPostBals = glLedgerPostBalDao.selectPostBalForBatch(branch, acctInternalKeys);
        Map<String, GlLedgerPostBal> postBalMap = new HashMap<>();
        if (BusiUtil.isNotNull(glLedgerPostBals)){
            for (GlLedgerPostBal glLedgerPostBal : glLedgerPostBals) {
                // If the query returns two balances with the same composite key, the later one
                // replaces the earlier one in the map and only it receives updates.
                postBalMap.put(createKeyForBal(glLedgerPostBal), glLedgerPostBal);
            }
        }
        Map<String, GlLedgerPostBal> postBalMapUpd = new HashMap<>();
        Map<String, GlLedgerPostBal> postBalMapIns = new HashMap<>();
        for (GlLedgerPostBalDetail glLedgerPostBalDetail : glLedgerPostBalDetails) {
            // The status is set in memory here and persisted only by the batch update at the end,
            // after the balance writes.
            glLedgerPostBalDetail.setStatus("P");
            String key = createKeyForBalDetail(glLedgerPostBalDetail);
            GlLedgerPostBal glLedgerPostBal = postBalMap.get(key);
            if (BusiUtil.isNotNull(glLedgerPostBal)) {
                // The signed detail amount is added to the stored balance, so a balance of 500 and
                // a detail of -70 gives 430. The change date and base account number take the
                // values of the last detail applied.
                glLedgerPostBal.setBalance(glLedgerPostBalDetail.getAmount().add(glLedgerPostBal.getBalance()));
                glLedgerPostBal.setLastChangeDate(glLedgerPostBalDetail.getTranDate());
                glLedgerPostBal.setBaseAcctNo(glLedgerPostBalDetail.getBaseAcctNo());

                postBalMapUpd.put(key, glLedgerPostBal);
            } else {
                // 余额表中不存在：已在待插入集合中则合并，否则新建
                if(postBalMapIns.containsKey(key)){
                    glLedgerPostBal = postBalMapIns.get(key);
                    glLedgerPostBal.setBalance(glLedgerPostBalDetail.getAmount().add(glLedgerPostBal.getBalance()));
                    glLedgerPostBal.setLastChangeDate(glLedgerPostBalDetail.getTranDate());
                    glLedgerPostBal.setBaseAcctNo(glLedgerPostBalDetail.getBaseAcctNo());

                }else{
                    glLedgerPostBal = new GlLedgerPostBal();
                    glLedgerPostBal.setAcctInternalKey(glLedgerPostBalDetail.getAcctInternalKey());
                    glLedgerPostBal.setBranch(glLedgerPostBalDetail.getBranch());
                    glLedgerPostBal.setCompany("BOS");
                    glLedgerPostBal.setAccountingBranch(glLedgerPostBalDetail.getAccountingBranch());
                    glLedgerPostBal.setBusiProd(glLedgerPostBalDetail.getBusiProd());
                    glLedgerPostBal.setCcy(glLedgerPostBalDetail.getCcy());
                    glLedgerPostBal.setGlCode(glLedgerPostBalDetail.getGlCode());
                    glLedgerPostBal.setAmtType(glLedgerPostBalDetail.getAmtType());
                    glLedgerPostBal.setSystemId(glLedgerPostBalDetail.getSystemId());
                    glLedgerPostBal.setAccountingStatus(glLedgerPostBalDetail.getAccountingStatus());
                    glLedgerPostBal.setProdType(glLedgerPostBalDetail.getProdType());
                    glLedgerPostBal.setMarketingProd(glLedgerPostBalDetail.getMarketingProd());
                    glLedgerPostBal.setLastChangeDate(glLedgerPostBalDetail.getTranDate());
                    glLedgerPostBal.setBalance(glLedgerPostBalDetail.getAmount());
                    glLedgerPostBal.setBaseAcctNo(glLedgerPostBalDetail.getBaseAcctNo());
                    glLedgerPostBal.setAcctClientNo(glLedgerPostBalDetail.getAcctClientNo());

                    //放入存储集合
                    postBalMapIns.put(key, glLedgerPostBal);
                }
            }
        }
        // Existing balances are updated before new ones are inserted; each balance object is
        // written once however many details touched it.
        if(BusiUtil.isNotNull(postBalMapUpd))
            glLedgerPostBalDao.updateAddBatch(postBalMapUpd.values().stream().collect(Collectors.toList()));
        if(BusiUtil.isNotNull(postBalMapIns))
            glLedgerPostBalDao.insertAddBatch(postBalMapIns.values().stream().collect(Collectors.toList()));
        // 批量更新GL_LEDGER_POST_BAL_DETAIL的状态
        glLedgerPostBalDetailDao.updateAddBatch(UPDATE_DETAIL_STATUS, glLedgerPostBalDetails);
    }

    /**
     * Must build the same field sequence as createKeyForBalDetail, or stored balances would never
     * match and a second balance would be inserted. The double separator after accounting status
     * leaves an empty slot in both keys. A null field is appended as the text "null" by
     * StringBuilder.
     */
    private String createKeyForBal(GlLedgerPostBal bal) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(bal.getSystemId()).append(SPLIT_CHAR)
                .append(bal.getAcctInternalKey()).append(SPLIT_CHAR)
                .append(bal.getBranch()).append(SPLIT_CHAR)
                .append(bal.getCcy()).append(SPLIT_CHAR)
                .append(bal.getBusiProd()).append(SPLIT_CHAR)
                .append(bal.getAmtType()).append(SPLIT_CHAR)
                .append(bal.getGlCode()).append(SPLIT_CHAR)
                .append(bal.getAccountingStatus()).append(SPLIT_CHAR)
                .append(SPLIT_CHAR)
                .append(bal.getProdType()).append(SPLIT_CHAR)
                .append(bal.getMarketingProd()).append(SPLIT_CHAR)
                .append(bal.getAcctClientNo());


        return stringBuilder.toString();
    }

    /**
     * The detail's branch holds the posting's source branch, so the match is against the balance's
     * branch column, not the accounting branch.
     */
    private String createKeyForBalDetail(GlLedgerPostBalDetail balDetail) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(balDetail.getSystemId()).append(SPLIT_CHAR)
                .append(balDetail.getAcctInternalKey()).append(SPLIT_CHAR)
                .append(balDetail.getBranch()).append(SPLIT_CHAR)
                .append(balDetail.getCcy()).append(SPLIT_CHAR)
                .append(balDetail.getBusiProd()).append(SPLIT_CHAR)
                .append(balDetail.getAmtType()).append(SPLIT_CHAR)
                .append(balDetail.getGlCode()).append(SPLIT_CHAR)
                .append(balDetail.getAccountingStatus()).append(SPLIT_CHAR)
                .append(SPLIT_CHAR)
                .append(balDetail.getProdType()).append(SPLIT_CHAR)
                .append(balDetail.getMarketingProd()).append(SPLIT_CHAR)
                .append(balDetail.getAcctClientNo());


        return stringBuilder.toString();
    }
}
