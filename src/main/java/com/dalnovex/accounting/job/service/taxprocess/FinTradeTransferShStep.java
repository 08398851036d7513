/*
 * Writes year-end reversal vouchers for financial product transfer income, and only when the run
 * date is the last day of its year. It reads the tax definition selected by selectByAfterTreatment
 * for the debit and credit subjects and collects the taxRptBranch values recorded under
 * declaration number year-Q4. It then loads the statistics for those branches and builds a
 * balanced debit/credit GlPost pair for each record. The pairs get index ids from GlIndexCommon
 * and a trade number derived from each id, and are inserted in one batch.
 */
package com.dalnovex.accounting.job.service.taxprocess;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxAdjustStatistics;
import com.dalnovex.accounting.dbmodel.GlTaxDefine;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxDefineDao;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.dao.IGlTaxAdjustStatisticsDao;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 金融商品转让年终转回处理</p>
 */
@Service("finTradeTransferShStep")
public class FinTradeTransferShStep  extends AbstractTStep {

    /**
     * 核算编号
     */
    private static final String ACCOUNTING_NO_DEFINE = "GL";

    @Resource
    private GlStor glStor;

    @Resource
    private GlTaxDefineDao glTaxDefineDao;

    @Resource
    private GlBusiParamDao glBusiParamDao;

    @Resource
    private GlFmBranchDao glFmBranchDao;

    @Resource
    private GlPostDao glPostDao;

    @Resource
    private IGlTaxAdjustStatisticsDao glTaxAdjustStatisticsDao;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();

        //查看今天是否是年末最后一天
        Date yearLastDate = DateUtils.getYearLastDate(runDate);
        //获取年份，做业务数据凭证号
        int year = DateUtils.getYear(runDate);
        // Any other day returns without work; year is computed first because the reference, the
        // trade number and the declaration number all use it.
        if (BusiUtil.isNotEquals(runDate, yearLastDate)) {
            return;
        }

        //获取税务定义后取税率
        GlTaxDefine glTaxDefine = glTaxDefineDao.selectOne("selectByAfterTreatment");
        GlTaxRateDefine glTaxRateDefine = new GlTaxRateDefine();
        glTaxRateDefine.setTaxRateType(glTaxDefine.getTaxRateCode());
        //获取对应的税率定义
        GlTaxRateDefine taxRateDefine = glTaxRateDefineDao.selectOne(glTaxRateDefine);

        String finGlCode = glTaxDefine.getGlCode();
        //科目未配置 抛异常
        if (BusiUtil.isNull(finGlCode)) {
            throw Exceptions.createException("POST0002");
        }

        //获取税级处理科目
        String taxGlCode = glTaxDefine.getTaxGlCode();

        Map<String,Object> queryTaxAdjustStatistics = new HashMap<>();
        // The same map is reused for the second query, which then filters on both declareNo and
        // taxRptBranchList.
        queryTaxAdjustStatistics.put("declareNo",year+"-Q4");
        //截取表中申报单号为YEAR-Q4的交付机构
        List<GlTaxAdjustStatistics> glTaxAdjustStatisticsList
                = glTaxAdjustStatisticsDao.selectList("selectTaxRptBranch",queryTaxAdjustStatistics);
        // If no branch is recorded for the fourth-quarter declaration, no vouchers are written.
        if (BusiUtil.isNull(glTaxAdjustStatisticsList)) {
            return;
        }

        List<String> taxRptBranchList = new ArrayList<>();
        glTaxAdjustStatisticsList.forEach( e -> taxRptBranchList.add(e.getTaxRptBranch()));
        queryTaxAdjustStatistics.put("taxRptBranchList",taxRptBranchList);
        //按照业务规则批量查询该金融商品转让所得
        List<GlTaxAdjustStatistics> taxAdjustStatisticsList = glTaxAdjustStatisticsDao
                .selectList("selectByDeclareNo",queryTaxAdjustStatistics);

        List<GlPost> glPostList = new ArrayList<>();
        //按交付机构逐条生成凭证
        for (GlTaxAdjustStatistics glTaxAdjustStatistics : taxAdjustStatisticsList) {
            //查询机构表
            GlFmBranch queryBranch = new GlFmBranch();
            queryBranch.setBranch(glTaxAdjustStatistics.getTaxRptBranch());
            // The branch row supplies the internal client and the company, so each taxRptBranch is
            // expected to exist in the branch table.
            GlFmBranch branch = glFmBranchDao.selectOne(queryBranch);

            //借金融商品转账收益 凭证
            GlPost glPostDr = new GlPost();
            // Every posting of the run shares reference, channel sequence and union reference
            // FIN-YEAR-<year>; only the trade number set after indexing tells them apart.
            glPostDr.setReference("FIN-YEAR-"+year);
            glPostDr.setChannelSeqNo("FIN-YEAR-"+year);
            glPostDr.setUnionRef("FIN-YEAR-"+year);
            glPostDr.setClientNo(branch.getInternalClient());
            glPostDr.setBranch(glTaxAdjustStatistics.getTaxRptBranch());
            glPostDr.setSourceBranch(glTaxAdjustStatistics.getTaxRptBranch());
            glPostDr.setCcy(glTaxAdjustStatistics.getCcy());
            glPostDr.setGlCode(finGlCode);
            glPostDr.setCrDrInd("D");
            glPostDr.setSeqNo("1");
            //金额取正数
            glPostDr.setAmount(glTaxAdjustStatistics.getEpDeductible().abs());
            glPostDr.setStatus("O");
            glPostDr.setProfitCenter("99");
            glPostDr.setSourceModule("GL");
            glPostDr.setSourceType("GL");
            glPostDr.setAmtType("BAL");
            glPostDr.setTranType("DEBT");
            glPostDr.setEventType("DEBT");
            glPostDr.setProdType("ALL");
            glPostDr.setBusiProd("ALL");
            glPostDr.setMarketingProd("ALL");
            glPostDr.setPostDate(runDate);
            glPostDr.setValueDate(runDate);
            glPostDr.setAccountingNo("GL");
            glPostDr.setSystemId("GLS");
            glPostDr.setNarrative("金融商品转让年终转回");
            glPostDr.setPeriodNo(glSystem.getPeriodNo());
            glPostDr.setAccountingDate(runDate);
            glPostDr.setChannelDate(runDate);
            glPostDr.setReversal("N");
            glPostDr.setTranCategory("ALL");
            glPostDr.setUnReal("N");
            glPostDr.setCompany(branch.getCompany());
            glPostDr.setZzxTaxFlag("N");
            glPostDr.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glPostDr.setGroupClient("BOS001");

            //贷税金科目 凭证
            GlPost glPostCr = new GlPost();
            // The copy is made after every debit field is set, so the credit inherits amount,
            // branch, dates and timestamp and differs only in subject, indicator and the two type
            // fields; the pair therefore balances.
            BeanUtils.copyProperties(glPostDr, glPostCr);
            glPostCr.setGlCode(taxGlCode);
            glPostCr.setCrDrInd("C");
            glPostCr.setTranType("CRET");
            glPostCr.setEventType("CRET");

            glPostList.add(glPostDr);
            glPostList.add(glPostCr);
        }

        //生成流水信息
        List<GlPost> glPosts = this.glIndexCommon.addGlPostIndex(glPostList);
        glPosts.forEach(e -> {
            // For an index id of 57 this gives FIN-YEAR-<year>-57.
            e.setTradeNo("FIN-YEAR-"+year+"-"+e.getIndexId());
        });

        //插入流水
        this.glPostDao.insertAddBatch(glPosts);
    }

}
