/*
 * Accrues the next period for each pending amortization/accrual record from getAccrData, building
 * a history row and a GL transaction for it and posting that transaction through the accounting
 * engine. Each record's amount is a day count times its daily amount. Its new status, deal dates
 * and running total go into a fresh update object keyed by reference. History, transaction,
 * posting and error rows collect in memory and are batch-written only after the loop. A posting
 * failure marks that transaction F and adds an error row, and the loop goes on, so the record's
 * history and date update are still saved.
 */
package com.dalnovex.accounting.job.service.amortaccr;

import com.dalnovex.accounting.amortaccr.dao.AmortAccrInfoDao;
import com.dalnovex.accounting.amortaccr.dao.AmortHistDao;
import com.dalnovex.accounting.amortaccr.util.AmortAccrUtils;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.dbmodel.AmortAccrInfo;
import com.dalnovex.accounting.dbmodel.AmortHist;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.param.dao.GlCompanyDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 待摊计提 计提
 **/
@Service("AmortAccrInfoAccrStep")
public class AmortAccrInfoAccrStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(AmortAccrInfoAccrStep.class);

    /**
     * Source of the pending rows and target of their batch update.
     */
    @Resource
    private AmortAccrInfoDao amortAccrInfoDao;


    /**
     * Supplies the GL system record, whose run date stamps every history row and whose company
     * selects the business unit.
     */
    @Resource
    private GlStor glStor;

    @Resource
    private AmortHistDao amortHistDao;


    @Resource
    private BranchService branchService;

    @Resource
    private GenPostComponent genPostComponent;

    @Resource
    private GlErrorCommon glErrorCommon;

    @Resource

    private BsGlTranHistDao bsGlTranHistDao;

    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private GlCompanyDao glCompanyDao;

    /**
     * Nothing is written until every record is processed. An exception outside the posting try
     * block, such as from the branch query, therefore leaves none of the collected rows written.
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        log.info("开始费用计提、收入计提 Step。。。");
        // Five accumulators, filled per record and flushed together after the loop.
        List<AmortHist> amortHists = new ArrayList<>();

        List<AmortAccrInfo> amortAccrInfoList = new ArrayList<>();

        List<BsGlTranHist> bsGlTranHistList = new ArrayList<>();

        List<GlErrorTranHist> glErrorTranHistList = new ArrayList<>();

        List<BsGlPost> bsGlPostList = new ArrayList<>();


        GlSystem glSystem = glStor.getGlSystem();
        //获取运行日期
        Date runDate = glSystem.getRunDate();
        //查询所有需计提数据
        List<AmortAccrInfo> amortAccrInfos = amortAccrInfoDao.getAccrData();
        // A null or empty result logs and returns with no writes.
        if (BusiUtil.isNull(amortAccrInfos)) {
            log.info("AMORT_ACCR_INFO中不存在未处理计提数据");
            return;
        }
        for (AmortAccrInfo amortAccrInfo : amortAccrInfos) {
            //LINK_TYPE=’05’时，DEPRE_PHASE=’3’的数据才需计提。
            if (BusiUtil.isEquals("05", amortAccrInfo.getLinkType())) {
                if (BusiUtil.isNotEquals("3", amortAccrInfo.getDeprePhase())) {
                    continue;
                }
            }
            // accrInfo receives only derived values plus the reference. Its status stays null when
            // neither status rule below matches, for example when the stored status is not 0 and
            // the next deal date is before the end.
            AmortAccrInfo accrInfo = new AmortAccrInfo();
            AmortHist amortHist = new AmortHist();
            //无最近处理日时：FRE=DL，计提金额=（下次处理日-计提起始日+1）× DAY_ACCR_AMOUNT；否则计提金额=（下次处理日-计提起始日）× DAY_ACCR_AMOUNT
            if (BusiUtil.isNull(amortAccrInfo.getLastDealDate())) {
                // Example with no last deal date: start on day 1, next deal date on day 10, daily
                // amount 5.00. DL gives (9 + 1) × 5.00 = 50.00 and any other frequency gives 9 ×
                // 5.00 = 45.00.
                if (BusiUtil.isEquals(amortAccrInfo.getAmortFre(), "DL")) {
                    amortHist.setAmortAcrAmount(BusiUtil.toBigDecimal((DateUtils.diffDays(amortAccrInfo.getNextDealDate(), amortAccrInfo.getAmortStart()) + 1)).multiply(amortAccrInfo.getDayAccrAmount()));
                } else {
                    amortHist.setAmortAcrAmount(BusiUtil.toBigDecimal(DateUtils.diffDays(amortAccrInfo.getNextDealDate(), amortAccrInfo.getAmortStart())).multiply(amortAccrInfo.getDayAccrAmount()));
                }
            }
            //否则计提金额=天次（下次处理日-最近处理日）×DAY_ACCR_AMOUNT
            else {
                // Example: last deal date on day 10, next on day 20, daily 5.00 gives 10 × 5.00 =
                // 50.00, with no extra day added.
                amortHist.setAmortAcrAmount(BusiUtil.toBigDecimal(DateUtils.diffDays(amortAccrInfo.getNextDealDate(), amortAccrInfo.getLastDealDate())).multiply(amortAccrInfo.getDayAccrAmount()));
            }

            //下处理日 = 摊销截止日 时 AMORT_STATUS = “2”(摊销完毕)
            if (BusiUtil.isEquals(amortAccrInfo.getNextDealDate(), amortAccrInfo.getAmortEnd())) {
                accrInfo.setAmortStatus("2");
            }
            //下处理日 < 摊销截止日 且 AMORT_STATUS=”0” 则AMORT_STATUS=”1”(计提中)
            if (DateUtils.diffDays(amortAccrInfo.getNextDealDate(), amortAccrInfo.getAmortEnd()) < 0 && BusiUtil.isEquals(amortAccrInfo.getAmortStatus(), "0")) {
                accrInfo.setAmortStatus("1");
            }
            //下次处理日=当前下次处理日（为空取计提起始日）+1个处理间隔
            accrInfo.setNextDealDate(DateUtils.getNextDealDate((Date)BusiUtil.nvl(amortAccrInfo.getNextDealDate(),amortAccrInfo.getAmortStart()),amortAccrInfo.getAmortEnd(), amortAccrInfo.getAmortFre(), amortAccrInfo.getAmortDay()));
            //最近处理日=当前下次处理日
            accrInfo.setLastDealDate(amortAccrInfo.getNextDealDate());
            //当前已计提总金额=计提金额+当前已计提总金额
            accrInfo.setAccruedAmount(amortHist.getAmortAcrAmount().add((BigDecimal)BusiUtil.nvl(amortAccrInfo.getAccruedAmount(),BigDecimal.ZERO)));
            // The running total is this period's amount plus the stored total, with null treated
            // as zero; e.g. 45.00 + 50.00 = 95.00. The remaining amount is then the record's sum
            // minus that new total, e.g. 300.00 − 95.00 = 205.00.
            amortHist.setLinkType(amortAccrInfo.getLinkType());
            amortHist.setLinkNo(amortAccrInfo.getLinkNo());
            amortHist.setAmortId(amortAccrInfo.getAmortId());
            amortHist.setCurrency(amortAccrInfo.getCurrency());
            amortHist.setIeItem(amortAccrInfo.getIeItem());
            amortHist.setIeType(amortAccrInfo.getIeType());
            amortHist.setCostCenter(amortAccrInfo.getCostCenter());
            amortHist.setGlserio(amortAccrInfo.getGlserio());
            // The accrual date is the system run date, not the record's deal date.
            amortHist.setAmortAcrDate(runDate);
            amortHist.setBranch(amortAccrInfo.getBranch());
            amortHist.setCompany(amortAccrInfo.getCompany());
            amortHist.setReference(amortAccrInfo.getReference());
            //生成流水渠道号
            amortHist.setChannelSeqNo(GlSequences.getReferenceNo(BusiUtil.convertDate2Str(runDate)));
            //余折摊 = 本次计提摊销总额–已计提总金额
            amortHist.setRemAmount(amortAccrInfo.getSumAccrAmount().subtract(accrInfo.getAccruedAmount()));

            amortHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));

            // The contract id is stored in CrGlCodeCb. The other three code fields and the
            // narrative are copied from the built transaction below.
            amortHist.setCrGlCodeCb(amortAccrInfo.getContractId());
            //查询分支行信息
            GlFmBranch glFmBranch = branchService.query(amortHist.getBranch());
            //生成bsglTranHist
            BsGlTranHist bsGlTranHist = AmortAccrUtils.createBsGlTranHist(glSystem, amortHist, glFmBranch);
            // These copies need createBsGlTranHist to run first, because they read the event type,
            // tran type, amount type and narrative it produced.
            amortHist.setDrGlCodeCg(bsGlTranHist.getEventType());
            amortHist.setCrGlCodeCg(bsGlTranHist.getTranType());
            amortHist.setDrGlCodeCb(bsGlTranHist.getAmtType());
            amortHist.setNarrative(bsGlTranHist.getNarrative());
            //调用记账引擎处理流水
            try {
                // Looked up on every record and inside the try, so a failure here is handled like
                // a posting failure for that record only.
                String cnyBusinessUnit = glCompanyDao.selectCnyBusinessUnit(glSystem.getCompany());
                List<BsGlPost> bsGlPosts = genPostComponent.dealGlTranHist(bsGlTranHist,cnyBusinessUnit);
                //成功处理
                bsGlTranHist.setPostFlag("S");
                // Engine postings are kept only on success and carry no index id yet; ids are
                // assigned just before their insert.
                bsGlPostList.addAll(bsGlPosts);
            } catch (Exception e) {
                log.error("流水异常_{},{},{}", bsGlTranHist.getChannelSeqNo(), bsGlTranHist.getReference(), e);
                // The error row is built from the failed transaction and its exception. The
                // transaction itself is still queued below with flag F.
                bsGlTranHist.setPostFlag("F");
                //记录glErrorTranHist数据
                glErrorTranHistList.add(glErrorCommon.createGlErrorTranHist(bsGlTranHist, e));
            }

            // History, transaction and update are queued whether posting succeeded or failed.
            amortHists.add(amortHist);
            bsGlTranHistList.add(bsGlTranHist);
            // The reference identifies which AMORT_ACCR_INFO row the batch update applies to.
            accrInfo.setReference(amortAccrInfo.getReference());
            amortAccrInfoList.add(accrInfo);

        }
        //批量添加入库
        amortHistDao.insertAddBatch(amortHists);
        // Histories are inserted first, then the source rows are updated, then the transactions
        // are inserted. Postings and any error rows follow.
        amortAccrInfoDao.updateAddBatch(amortAccrInfoList);
        bsGlTranHistDao.insertAddBatch(bsGlTranHistList);

        //设置bsPostList编码
        for (BsGlPost bsGlPost : bsGlPostList) {
            // Each posting gets its own sequence value before the single batch insert.
            bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
        }
        bsGlPostDao.insertAddBatch(bsGlPostList);

        //有错误流水插入表中
        if (BusiUtil.isNotNull(glErrorTranHistList)) {
            // Error rows are inserted only when at least one posting failed.
            glErrorTranHistDao.insertAddBatch(glErrorTranHistList);
        }

    }
}
