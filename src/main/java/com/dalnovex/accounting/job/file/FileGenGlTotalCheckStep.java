/*
 * Builds the general-ledger-versus-account check rows for one batch. exe takes the batch's date
 * and system from its first batch-transaction row and clears existing check rows for that date,
 * batch and system. It then loads account balances and product balances with the same parameters.
 * Product balances are indexed by a concatenated key in modelToMap, and each account balance is
 * looked up by the same key; getEqualFlag classifies the pair and a difference is computed. Every
 * row built gets a sequence id, and all of them are inserted in one batch call.
 */
package com.dalnovex.accounting.job.file;

import com.dalnovex.accounting.dbmodel.GlBatchTran;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlTotalCheck;
import com.dalnovex.accounting.engine.dao.impl.GlBatchTranDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlTotalCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 复核文件生成
 */
@Service("fileGenGlTotalCheckStep")
public class FileGenGlTotalCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(FileGenGlTotalCheckStep.class);

    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;
    @Resource
    private GlTotalCheckDao glTotalCheckDao;
    @Resource
    private GlBatchTranDao glBatchTranDao;

    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        // The step context must carry batchNo, and the batch must have at least one
        // batch-transaction row, because the first row supplies the check date and system id used
        // everywhere below.
        String batchNo = (String) batchContext.getParam("batchNo");
        GlBatchTran glBatchTran = new GlBatchTran();
        glBatchTran.setBatchNo(batchNo);
        List<GlBatchTran> glBatchTranList = glBatchTranDao.selectList("selectList", glBatchTran);
        Date checkDate = glBatchTranList.get(0).getTranDate();
        String systemId = glBatchTranList.get(0).getSystemId();
        // One parameter map serves the delete and both selects, so all three work on the same run
        // date, batch and sending system.
        Map<String, Object> map = new HashMap<>();
        map.put("runDate", checkDate);
        map.put("batchNo", batchNo);
        map.put("sendSystem", systemId);
        //删除批次号对应的复核信息(相同批次 的 相同渠道的)
        glTotalCheckDao.delete("delete", map);

        List<GlProdAcctBal> glProdAcctBals = glProdAcctBalDao.selectList("selectForTotalCheck", map);
        List<GlProdBal> glProdBals = glProdBalDao.selectList("selectBusiForTotalCheck", map);
        // Indexes product balances by the same seven-field key built for each account balance
        // below; if two product balances share a key, the later one in the list replaces the
        // earlier.
        Map<String, GlProdBal> glProdBalMap = modelToMap(glProdBals);
        Map<String, GlSubject> subjectMap = glStor.getAcSubjectMap();//获取科目
        List<GlTotalCheck> glTotalCheckList = new ArrayList<>();
        BigDecimal zero = BigDecimal.ZERO;
        List<GlProdAcctBal> newAcctList = new ArrayList<>();
        if (BusiUtil.isNotNull(glProdAcctBals)) {
            for (GlProdAcctBal glProdAcctBal : glProdAcctBals) {
                // Account balances whose GL code is absent from the subject map are dropped, which
                // also keeps the bsplType checks below from reading a null subject.
                if (BusiUtil.isNull(subjectMap.get(glProdAcctBal.getGlCode()))) {
                    continue;
                }
                //跳过bsplType为I、E的科目
                if ("I".equals(subjectMap.get(glProdAcctBal.getGlCode()).getBsplType())
                        || "E".equals(subjectMap.get(glProdAcctBal.getGlCode()).getBsplType())) {
                    continue;
                }
                GlTotalCheck glTotalCheck = new GlTotalCheck();
                StringBuilder buffer = new StringBuilder();
                // Fields are appended in exactly the order used in modelToMap; changing the order
                // or the field set on one side only would make every lookup miss and treat every
                // GL balance as zero.
                String mapKey = String.valueOf(buffer.append(glProdAcctBal.getSystemId())
                        .append(glProdAcctBal.getBranch())
                        .append(glProdAcctBal.getCcy())
                        .append(glProdAcctBal.getBusiProd())
                        .append(glProdAcctBal.getProdType())
                        .append(glProdAcctBal.getGlCode())
                        .append(glProdAcctBal.getCompany()));
                glTotalCheck.setSystemId(glProdAcctBal.getSystemId());
                glTotalCheck.setBranch(glProdAcctBal.getBranch());
                glTotalCheck.setCcy(glProdAcctBal.getCcy());
                glTotalCheck.setBusiProd(glProdAcctBal.getBusiProd());
                glTotalCheck.setGlCode(glProdAcctBal.getGlCode());
                glTotalCheck.setCompany(glProdAcctBal.getCompany());
                glTotalCheck.setRunDate(checkDate);
                glTotalCheck.setProdType(glProdAcctBal.getProdType());
                glTotalCheck.setSendSystem(glProdAcctBal.getSendSystem());
                GlProdBal glProdBalOld = glProdBalMap.get(mapKey);

                if (BusiUtil.isNotNull(glProdBalOld)) {
                    glTotalCheck.setGlBalance(glProdBalOld.getActualBal());
                    glTotalCheck.setAcctBalance(glProdAcctBal.getBalance());
                    glTotalCheck.setEqualFlag(getEqualFlag(glProdBalOld.getActualBal(), glProdAcctBal.getBalance()));
                } else {
                    // With no matching product balance the GL side is taken as zero, so any
                    // nonzero account balance is flagged 2.
                    glTotalCheck.setGlBalance(zero);
                    glTotalCheck.setAcctBalance(glProdAcctBal.getBalance());
                    glTotalCheck.setEqualFlag(getEqualFlag(zero, glProdAcctBal.getBalance()));
                }

                //只要不等，就用总账减去客户账
                if (BusiUtil.isNotEquals(glTotalCheck.getEqualFlag(), "0")) {
                    // Signed difference is GL minus account, with null treated as zero. Because
                    // the flag compares absolute values, GL -100 against account 100 gives flag 0
                    // and a zero difference, while GL 50 against account 80 gives flag 2 and a
                    // difference of -30.
                    glTotalCheck.setDiffAmount(BusiUtil.nvl(glTotalCheck.getGlBalance(), zero).subtract(BusiUtil.nvl(glTotalCheck.getAcctBalance(), zero)));
                } else {
                    glTotalCheck.setDiffAmount(zero);
                }
                // Each row takes its own id from the sequence generator.
                glTotalCheck.setGlIndexId(GlSequences.getGlTotalCheckSeq());
                glTotalCheckList.add(glTotalCheck);
            }
        }
        // The insert is skipped when nothing was built, for example when every account balance was
        // filtered out.
        if (BusiUtil.isNotNull(glTotalCheckList)) {
            glTotalCheckDao.insertAddBatch(glTotalCheckList);
        }
    }

    //按绝对值比较：0相等，1总账大，2客户账大
    private String getEqualFlag(BigDecimal balanceGl, BigDecimal balanceAcct) {
        // Null balances count as zero before the absolute values are compared, so signs never
        // affect the flag: GL -30 against account 20 gives 1.
        BigDecimal balanceGlAbs = BusiUtil.nvl(balanceGl, BigDecimal.ZERO).abs();
        BigDecimal balanceAcctAbs = BusiUtil.nvl(balanceAcct, BigDecimal.ZERO).abs();
        if (balanceGlAbs.compareTo(balanceAcctAbs) == 0) {
            return "0";
        } else if (balanceGlAbs.compareTo(balanceAcctAbs) > 0) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * An empty list yields an empty map, so in exe every account balance then takes the zero-GL
     * branch.
     */
    private Map<String, GlProdBal> modelToMap(List<GlProdBal> glProdBals) {
        Map<String, GlProdBal> glProdBalMap = new HashMap<>();
        if (!glProdBals.isEmpty()) {
            for (GlProdBal glProdBal : glProdBals) {
                StringBuilder buffer = new StringBuilder();
                glProdBalMap.put(String.valueOf(buffer.append(glProdBal.getSystemId())
                        .append(glProdBal.getBranch())
                        .append(glProdBal.getCcy())
                        .append(glProdBal.getBusiProd())
                        .append(glProdBal.getProdType())
                        .append(glProdBal.getGlCode())
                        .append(glProdBal.getCompany())), glProdBal);
            }
        }
        return glProdBalMap;
    }

}
