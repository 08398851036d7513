/*
 * Runs a branch-partitioned batch step that posts surtax for the ADT rate definitions due on the
 * system run date. needShareNodeList decides whether the step runs, based on all due definitions.
 * beforeSegment narrows them to ADT and stores them, the system record and maps keyed by tax rate
 * type in the step context. writeChunk passes each chunk of branches and the context to
 * genAddAccrInter.addAcctPost. afterStep rolls the last and next calculation dates of the due ADT
 * definitions.
 */
package com.dalnovex.accounting.job.service;

import com.alibaba.fastjson.JSON;
import com.dalnovex.accounting.adj.api.GenAddAccrInter;
import com.dalnovex.accounting.adj.service.GenAddAcctSXService;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dbmodel.GlTaxRateInfo;
import com.dalnovex.accounting.engine.dao.impl.GlTaxRateInfoDao;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * GenAddAcctPostSxStep
 * <p>
 * 生成附加税会计账信息
 * </p>
 *
 */
@Service("genAddAcctPostSxStep")
public class GenAddAcctPostSxStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(GenAddAcctPostSxStep.class);
    /**
     * Context keys read by the writeChunk processing; beforeSegment sets their values once per
     * segment.
     */
    private static final String GL_TAX_RATE_DEFINE_LIST = "GL_TAX_RATE_DEFINE_LIST";
    private static final String GL_SYSTEM = "GL_SYSTEM";
    private static final String GL_TAX_RATE_DEFINE = "GL_TAX_RATE_DEFINE";
    private static final String GL_TAX_RATE_INFO = "GL_TAX_RATE_INFO";
    @Resource
    private GlTaxRateInfoDao glTaxRateInfoDao;
    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;
    @Resource
    private GenAddAcctSXService genAddAcctSXService;
    @Resource
    private GlStor glStor;
    @Resource
    private GlFmBranchDao glFmBranchDao;
    @Resource
    private GenAddAccrInter genAddAccrInter;

    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        GlSystem glSystem = glStor.getGlSystem();
        //运行日
        Date runDate = glSystem.getRunDate();
        //获取下次运行时间是当前运行日的抄税参数
        List<GlTaxRateDefine> glTaxRateDefineList = glTaxRateDefineDao.selectAlls(runDate);
        //存在下次运行日期等于当前运行日的抄税参数
        if (BusiUtil.isNotNull(glTaxRateDefineList)) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        GlSystem glSystem = glStor.getGlSystem();
        //运行日
        Date runDate = glSystem.getRunDate();
        //获取下次运行时间是当前运行日的抄税参数
        List<GlTaxRateDefine> glTaxRateDefines = glTaxRateDefineDao.selectAlls(runDate);
        //获取税率设置参数
        List<GlTaxRateInfo> glTaxRateInfos = glTaxRateInfoDao.selectAll(new GlTaxRateInfo());
        // The emptiness check runs on the unfiltered list, before the ADT filter; if either list
        // is empty, ONLINE0001 is thrown.
        if ((BusiUtil.isNull(glTaxRateDefines) || BusiUtil.isNull(glTaxRateInfos))) {
            throw Exceptions.createException("ONLINE0001");
        }

        //只保留附加税参数
        glTaxRateDefines = glTaxRateDefines.stream().filter(e -> BusiUtil.isEquals(e.getTaxType(), "ADT")).collect(Collectors.toList());

        Map<String, GlTaxRateDefine> glTaxRateDefineMap = new HashMap<>();
        Map<String, GlTaxRateInfo> glTaxRateInfoMap = new HashMap<>();
        ;
        // With a duplicate tax rate type, the later row overwrites the earlier one in the map.
        for (GlTaxRateDefine glTaxRateDefine : glTaxRateDefines) {
            //以税率类型为key
            glTaxRateDefineMap.put(glTaxRateDefine.getTaxRateType(), glTaxRateDefine);
        }
        for (GlTaxRateInfo glTaxRateInfo : glTaxRateInfos) {
            //以税率类型为key
            glTaxRateInfoMap.put(glTaxRateInfo.getTaxRateType(), glTaxRateInfo);
        }
        stepContext.setParam(GL_TAX_RATE_DEFINE_LIST, glTaxRateDefines);
        stepContext.setParam(GL_SYSTEM, glSystem);
        stepContext.setParam(GL_TAX_RATE_DEFINE, glTaxRateDefineMap);
        stepContext.setParam(GL_TAX_RATE_INFO, glTaxRateInfoMap);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<GlFmBranch> list) {
        // This calls addAcctPost with the same context and branch chunk, whereas the sibling step
        // calls addAcctPosts.
        genAddAccrInter.addAcctPost(batchContext, list);
    }

    @Override
    public void afterStep(PostPositionContext postPositionContext) {
        GlSystem glSystem = glStor.getGlSystem();
        //运行日
        Date runDate = glSystem.getRunDate();
        //获取下次运行时间是当前运行日的抄税参数
        List<GlTaxRateDefine> glTaxRateDefine = glTaxRateDefineDao.selectAlls(runDate).stream().filter(e -> BusiUtil.isEquals(e.getTaxType(), "ADT")).collect(Collectors.toList());
        // selectAlls runs again here with the ADT filter. Only ADT definitions due on
        // the run date have their dates rolled.
        for (GlTaxRateDefine taxRateDefine : glTaxRateDefine) {
            //赋值上次计算日
            taxRateDefine.setSurtaxLastAccrDate(taxRateDefine.getSurtaxNextAccrDate());
            // Starts as null, so an unrecognized frequency leaves the new next date null after the
            // month-end step.
            Date surtaxNextAccrDates = null;
            // Month offsets by frequency code: ML 1, QL 3, YH 6, YL 12. The checks are independent
            // ifs, and at most one can match a given code.
            if (BusiUtil.isEquals(taxRateDefine.getSurtaxAccrFreq(), "ML")) {
                //下次计算日增加1月
                surtaxNextAccrDates = DateUtils.addMonths(taxRateDefine.getSurtaxNextAccrDate(), 1);
            }
            if (BusiUtil.isEquals(taxRateDefine.getSurtaxAccrFreq(), "QL")) {
                //下次计算日增加三月
                surtaxNextAccrDates = DateUtils.addMonths(taxRateDefine.getSurtaxNextAccrDate(), 3);
            }

            if (BusiUtil.isEquals(taxRateDefine.getSurtaxAccrFreq(), "YH")) {
                //下次计算日增加六月
                surtaxNextAccrDates = DateUtils.addMonths(taxRateDefine.getSurtaxNextAccrDate(), 6);
            }

            if (BusiUtil.isEquals(taxRateDefine.getSurtaxAccrFreq(), "YL")) {
                //下次计算日增加1年
                surtaxNextAccrDates = DateUtils.addMonths(taxRateDefine.getSurtaxNextAccrDate(), 12);
            }
            //更新
            surtaxNextAccrDates = surtaxNextAccrDates == null ? surtaxNextAccrDates : DateUtils.getMonthLastDay(surtaxNextAccrDates);
            // Worked example: a next date at the end of month 12 with ML moves to month 1 of the
            // following year, pinned to that month's last day. The old next date has already been
            // copied into the last date.
            taxRateDefine.setSurtaxNextAccrDate(surtaxNextAccrDates);
            // Each row is written with its own update call; the returned count is only logged.
            int i = glTaxRateDefineDao.updateByPrimaryKey(taxRateDefine);
            log.info("GenAddAcctPostCZStep.afterStep更新了[{}]几条,更新数据为[{}]", i, JSON.toJSONString(taxRateDefine));
        }
    }
}
