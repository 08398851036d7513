/*
 * Reconciles a branch's end-of-day file totals against totals summed from posting detail, and
 * records the outcome on the file-check registrations. amountCheck clears earlier results for the
 * system, run date and branch, stores fresh detail totals, then matches them to the file totals by
 * currency and GL code. It writes one error row for each mismatched or one-sided pair.
 * updFileCheck then moves registrations to I, or to E with a detail record, depending on the
 * isError flag the caller passes.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsEodPostMultSum;
import com.dalnovex.accounting.dbmodel.BsEodPostSumError;
import com.dalnovex.accounting.dbmodel.BsEodPostSumSource;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostMultSumDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumSourceDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostConsolidatedAccounts;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 日终会计分录文件的账账核对与并账结果登记
 */
@Service
public class EodPostConsolidatedAccountsImpl implements EodPostConsolidatedAccounts {

    @Resource
    private GlStor glStor;
    @Resource
    private BsEodPostSumSourceDao bsEodPostSumSourceDao;
    @Resource
    private BsEodPostMultSumDao bsEodPostMultSumDao;
    @Resource
    private BsEodPostSumErrorDao bsEodPostSumErrorDao;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Override
    public void amountCheck(String branch, String systemId) {
        Date runDate = glStor.getGlSystem().getRunDate();
        BsEodPostMultSum multSumKey = new BsEodPostMultSum();
        multSumKey.setSystemId(systemId);
        multSumKey.setTranDate(runDate);
        multSumKey.setBranch(branch);
        // Deleting earlier totals and errors for the same key first lets the check be rerun on a
        // day without leaving duplicate rows.
        bsEodPostMultSumDao.delete(multSumKey);
        BsEodPostSumError errorKey = new BsEodPostSumError();
        errorKey.setSystemId(systemId);
        errorKey.setTranDate(runDate);
        errorKey.setBranch(branch);
        bsEodPostSumErrorDao.delete(errorKey);

        Map<String, Object> param = new HashMap<>();
        param.put("systemId", systemId);
        param.put("runDate", runDate);
        param.put("branch", branch);
        // Detail totals come from the named query selectDetailSum and are stored as they are,
        // before matching.
        List<BsEodPostMultSum> detailSums = bsEodPostMultSumDao.selectList("selectDetailSum", param);
        bsEodPostMultSumDao.insertAddBatch(detailSums);
        // The key is currency and GL code joined by a bar, e.g. CNY|1001. Insertion order keeps
        // leftover errors in query order, and a repeated key keeps only its last total.
        Map<String, BsEodPostMultSum> detailByKey = new LinkedHashMap<>();
        for (BsEodPostMultSum detailSum : detailSums) {
            detailByKey.put(detailSum.getCcy() + "|" + detailSum.getGlCode(), detailSum);
        }

        BsEodPostSumSource fileKey = new BsEodPostSumSource();
        fileKey.setSystemId(systemId);
        fileKey.setTranDate(runDate);
        fileKey.setBranch(branch);
        List<BsEodPostSumError> errors = new ArrayList<>();
        for (BsEodPostSumSource fileSum : bsEodPostSumSourceDao.selectList(fileKey)) {
            // remove, not get, so whatever is left after this loop is detail with no file line. A
            // second file line with the same key finds nothing and is compared against zero.
            BsEodPostMultSum detailSum = detailByKey.remove(fileSum.getCcy() + "|" + fileSum.getGlCode());
            // No matching detail counts as zero on both sides; e.g. file dr 100 cr 0 with no
            // detail gives an error with detail 0 and 0.
            BigDecimal drAmount = detailSum == null ? BigDecimal.ZERO : detailSum.getDrAmount();
            BigDecimal crAmount = detailSum == null ? BigDecimal.ZERO : detailSum.getCrAmount();
            if (differs(fileSum.getDrAmount(), drAmount) || differs(fileSum.getCrAmount(), crAmount)) {
                errors.add(error(systemId, runDate, branch, fileSum.getCcy(), fileSum.getGlCode(), fileSum.getDrAmount(),
                        fileSum.getCrAmount(), drAmount, crAmount));
            }
        }
        // Detail totals with no file line become errors with file amounts of zero.
        for (BsEodPostMultSum detailSum : detailByKey.values()) {
            errors.add(error(systemId, runDate, branch, detailSum.getCcy(), detailSum.getGlCode(), BigDecimal.ZERO, BigDecimal.ZERO,
                    detailSum.getDrAmount(), detailSum.getCrAmount()));
        }
        bsEodPostSumErrorDao.insertAddBatch(errors);
    }

    @Override
    public void updFileCheck(List<String> fileTypeList, String systemId, boolean isError, String errorDesc) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (String fileType : fileTypeList) {
            BsFileCheck query = new BsFileCheck();
            query.setSystemId(systemId);
            query.setFileType(fileType);
            query.setTranDate(runDate);
            for (BsFileCheck fileCheck : bsFileCheckDao.selectBatchFileCheck(query)) {
                // On success only registrations already at end flag Y move to I; on error every
                // registration of the type for the system and day becomes E, whatever its flag.
                if (!isError && !"Y".equals(fileCheck.getEndFlag())) {
                    continue;
                }
                BsFileCheck result = new BsFileCheck();
                result.setSeqNo(fileCheck.getSeqNo());
                result.setEndFlag(isError ? "E" : "I");
                // The end date is the wall-clock time, not the run date.
                result.setEndDate(new Date());
                bsFileCheckDao.update(result);
                if (isError) {
                    // Each failed registration also gets one detail row with status E carrying the
                    // caller's description.
                    BsFileCheckDetail detail = new BsFileCheckDetail();
                    detail.setGlIndexId(GlSequences.getBsFileCheckDetailSeq());
                    detail.setSeqNo(fileCheck.getSeqNo());
                    detail.setBatchNo(fileCheck.getBatchNo());
                    detail.setFileName(fileCheck.getFileName());
                    detail.setStatus("E");
                    detail.setErrorDesc(errorDesc);
                    detail.setEndDate(new Date());
                    bsFileCheckDetailDao.insert(detail);
                }
            }
        }
    }

    /**
     * Null counts as zero and compareTo ignores scale, so 10.0 and 10.00 match.
     */
    private static boolean differs(BigDecimal fileAmount, BigDecimal detailAmount) {
        BigDecimal file = fileAmount == null ? BigDecimal.ZERO : fileAmount;
        BigDecimal detail = detailAmount == null ? BigDecimal.ZERO : detailAmount;
        return file.compareTo(detail) != 0;
    }

    private static BsEodPostSumError error(String systemId, Date runDate, String branch, String ccy, String glCode, BigDecimal sumDrAmount,
                                           BigDecimal sumCrAmount, BigDecimal drAmount, BigDecimal crAmount) {
        BsEodPostSumError error = new BsEodPostSumError();
        error.setSystemId(systemId);
        error.setTranDate(runDate);
        error.setBranch(branch);
        error.setCcy(ccy);
        error.setGlCode(glCode);
        error.setSumDrAmount(sumDrAmount);
        error.setSumCrAmount(sumCrAmount);
        error.setDrAmount(drAmount);
        error.setCrAmount(crAmount);
        // The four amounts print as BigDecimal strings, so a null amount from the file appears as
        // null.
        error.setErrorDesc("机构[" + branch + "]币种[" + ccy + "]科目[" + glCode + "]发生额汇总借" + sumDrAmount + "贷" + sumCrAmount
                + "与明细借" + drAmount + "贷" + crAmount + "不符");
        return error;
    }
}
