/*
 * Builds collection entries for one transfer definition. Every account of the out branch and out
 * subject with a balance in the chosen direction gives a pair of posts: one clears it from the out
 * subject, and one places the scaled amount in the in branch's subject, plus a transfer log row.
 * Nothing is saved here; posts and logs are appended to the caller's lists. The static post helper
 * is also used by the subject transfer service.
 */
package com.dalnovex.accounting.transfer.repository;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferDef;
import com.dalnovex.accounting.dbmodel.GlTransferLog;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 归集：转出机构转出科目各账户的余额按归集比例转入转入机构的转入科目
 */
@Repository
public class GlTransferRepository {

    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private BranchService branchService;

    /**
     * 按一条归集定义生成分录与归集日志(由调用方入库)：归集比例(transfer_prop，空为1)乘余额为归集金额；
     * 归集方式(transfer_way)为D或C时只归集该方向的余额(借正贷负)，其他为全部；
     * 转出科目记余额反方向，转入机构转入科目记余额方向，同币种、账户序号
     *
     * @param glTransferType 归集类型
     * @param glTransferDef  本机构的归集定义(转出、转入机构已定)
     * @param glSystem       系统参数(会计期)
     * @param otherParam     reference、narrative、redBlueInd(blue蓝字，其他红字：转出科目记同方向负数)、dealDate
     * @param glPostList     分录
     * @param logList        归集日志
     */
    public void glTransferEntrySec(GlTransferType glTransferType, GlTransferDef glTransferDef, GlSystem glSystem,
                                   Map<String, Object> otherParam, List<GlPost> glPostList, List<GlTransferLog> logList) {
        Date dealDate = (Date) otherParam.get("dealDate");
        boolean blue = "blue".equals(otherParam.get("redBlueInd"));
        // The proportion is parsed from a string; an absent value means the whole balance, while
        // "0.3" moves 30 percent.
        BigDecimal prop = BusiUtil.isNull(glTransferDef.getTransferProp()) ? BigDecimal.ONE : new BigDecimal(glTransferDef.getTransferProp());
        GlAcct query = new GlAcct();
        query.setBranch(glTransferDef.getOutBranch());
        query.setGlCode(glTransferDef.getOutSubjectCode());
        for (GlAcct glAcct : glAcctDao.selectList(query)) {
            BigDecimal balance = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO);
            // Positive balances are debit and negative ones credit; zero balances are skipped by
            // the next check.
            String balanceSide = balance.signum() > 0 ? "D" : "C";
            // With transfer way D or C, only balances on that side pass: way D with balance -100
            // gives side C, so the account is skipped. Any other way lets both sides through.
            if (balance.signum() == 0 || (BusiUtil.isIn(glTransferDef.getTransferWay(), new String[]{"D", "C"})
                    && BusiUtil.isNotEquals(glTransferDef.getTransferWay(), balanceSide))) {
                continue;
            }
            // Balance -200.00 at proportion 0.3 gives 60.00. An amount that rounds to zero, such
            // as 0.01 at 0.3, is skipped below.
            BigDecimal amount = balance.abs().multiply(prop).setScale(2, RoundingMode.HALF_UP);
            if (amount.signum() == 0) {
                continue;
            }
            String otherSide = "D".equals(balanceSide) ? "C" : "D";
            GlPost out = post(glAcct, glAcct.getBranch(), glTransferDef.getOutSubjectCode(), glSystem, otherParam, dealDate);
            // Blue clears the out subject on the opposite side with a positive amount; red keeps
            // the balance side and negates the amount.
            out.setCrDrInd(blue ? otherSide : balanceSide);
            out.setAmount(blue ? amount : amount.negate());
            // The in post keeps the account's currency and sequence but takes the in branch, the
            // in subject and that branch's internal client.
            GlPost in = post(glAcct, glTransferDef.getInBranch(), glTransferDef.getInSubjectCode(), glSystem, otherParam, dealDate);
            in.setClientNo(branchService.getInternalClient(glTransferDef.getInBranch()));
            in.setCrDrInd(balanceSide);
            in.setAmount(amount);
            glPostList.add(out);
            glPostList.add(in);
            // Each post pair gets one log row carrying the scaled amount, the out account's branch
            // and currency, and the type's sequence number.
            GlTransferLog log = new GlTransferLog();
            log.setSeqNo(glTransferType.getSeqNo());
            log.setReference((String) otherParam.get("reference"));
            log.setTranDate(dealDate);
            log.setBranch(glAcct.getBranch());
            log.setCcy(glAcct.getCcy());
            log.setOutSubjectCode(glTransferDef.getOutSubjectCode());
            log.setInBranch(glTransferDef.getInBranch());
            log.setInSubjectCode(glTransferDef.getInSubjectCode());
            log.setAmount(amount);
            logList.add(log);
        }
    }

    /**
     * 结转分录：账户的币种、客户等要素，给定机构与科目，金额与借贷方向由调用方设置
     */
    public static GlPost post(GlAcct glAcct, String branch, String glCode, GlSystem glSystem, Map<String, Object> otherParam, Date dealDate) {
        // Each post is open and not reversed, uses dealDate as both post and value date, and takes
        // reference and narrative from otherParam.
        GlPost glPost = new GlPost();
        glPost.setReference((String) otherParam.get("reference"));
        glPost.setNarrative((String) otherParam.get("narrative"));
        glPost.setBranch(branch);
        glPost.setGlCode(glCode);
        glPost.setCcy(glAcct.getCcy());
        glPost.setClientNo(glAcct.getClientNo());
        glPost.setProfitCenter(glAcct.getProfitCenter());
        glPost.setSeqNo(glAcct.getSeqNo());
        glPost.setGroupClient(glAcct.getGroupClient());
        glPost.setSystemId(glAcct.getSystemId());
        glPost.setCompany(glAcct.getCompany());
        glPost.setPostDate(dealDate);
        glPost.setValueDate(dealDate);
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("GL");
        glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return glPost;
    }
}
