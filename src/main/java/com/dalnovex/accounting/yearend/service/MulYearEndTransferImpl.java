/*
 * Builds the year-end profit-and-loss closing entries for the multi-book accounts in one pass. For
 * each profit-and-loss account with a nonzero balance, it records an entry on the same GL code in
 * the opposite direction. For each grouped nonzero balance, it records the net amount on the
 * retained-earnings GL code from the system settings. All entries share one reference base drawn
 * from the run date and are inserted together in one batch after both loops.
 */
package com.dalnovex.accounting.yearend.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.mul.repository.MulGlAcctRepository;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.yearend.api.MulYearEndTransfer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 多账套年终损益结转：损益类科目每个有余额的多账套账户记反方向分录结平，
 * 按业务单元、机构、币种、法人的轧差余额记入留存收益科目(系统参数)，分录待更新多账套账户
 */
@Service
public class MulYearEndTransferImpl implements MulYearEndTransfer {

    private static final Logger log = LoggerFactory.getLogger(MulYearEndTransferImpl.class);

    @Resource
    private MulGlAcctRepository mulGlAcctRepository;
    @Resource
    private MulGlPostDao mulGlPostDao;
    @Resource
    private GlStor glStor;

    @Override
    public void execute() {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        // One reference number is drawn per run; each entry appends its branch and currency, so
        // entries of the same branch and currency share a reference.
        String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(runDate));
        List<MulGlPost> posts = new ArrayList<>();
        // 单科目冲抵：借方余额记贷方，贷方余额记借方
        for (MulGlAcct acct : mulGlAcctRepository.selectMulGlAcctsIEGL()) {
            // A null balance counts as zero and produces no entry.
            BigDecimal balance = BusiUtil.nvl(acct.getActualBal(), BigDecimal.ZERO);
            if (balance.signum() != 0) {
                // A positive balance is treated as a debit and closed by a credit of its absolute
                // value: 150 gives C 150, and -40 gives D 40.
                posts.add(post(acct, acct.getGlCode(), balance.signum() > 0 ? "C" : "D", balance.abs(), glSystem, reference, "年终损益结转-多账套单科目冲抵"));
            }
        }
        // 轧差结转留存收益：余额方向记入
        for (MulGlAcct group : mulGlAcctRepository.selectMulAcctsIEGLGroup()) {
            BigDecimal balance = BusiUtil.nvl(group.getActualBal(), BigDecimal.ZERO);
            if (balance.signum() != 0) {
                // The group balance goes to retained earnings on the side it already has, so a net
                // 150 gives D 150 and a net -40 gives C 40.
                posts.add(post(group, glSystem.getRetainEarnings(), balance.signum() > 0 ? "D" : "C", balance.abs(), glSystem, reference, "年终损益结转-多账套结转本年利润"));
            }
        }
        if (BusiUtil.isNotNull(posts)) {
            // Both kinds of entry go into one batch insert, so none is written until every account
            // and group has been processed.
            mulGlPostDao.insertAddBatch(posts);
        }
        // The count covers single-account and retained-earnings entries together.
        log.info("多账套年终损益结转分录{}笔", posts.size());
    }

    /**
     * Builds one entry, dated and given a period from the system settings; the other dimensions
     * are copied from the account or group row, and only the GL code, direction, amount and
     * narrative differ between the two kinds.
     */
    private static MulGlPost post(MulGlAcct acct, String glCode, String crDrInd, BigDecimal amount, GlSystem glSystem, String reference, String narrative) {
        MulGlPost post = new MulGlPost();
        post.setIndexId(GlSequences.getMulGlPostIndex());
        post.setReference(reference + acct.getBranch() + acct.getCcy());
        post.setBusinessUnit(acct.getBusinessUnit());
        post.setBranch(acct.getBranch());
        post.setCcy(acct.getCcy());
        post.setGlCode(glCode);
        post.setSeqNo(acct.getSeqNo());
        post.setProfitCenter(acct.getProfitCenter());
        post.setCompany(acct.getCompany());
        post.setGroupClient(acct.getGroupClient());
        post.setCrDrInd(crDrInd);
        post.setAmount(amount);
        post.setPostDate(glSystem.getRunDate());
        post.setValueDate(glSystem.getRunDate());
        post.setPeriodNo(glSystem.getPeriodNo());
        post.setStatus("O");
        post.setReversal("N");
        post.setSourceModule("GL");
        post.setSourceType("RE");
        // The transaction type follows the direction: D gives YSDR and any other value gives YSCR.
        post.setTranType("D".equals(crDrInd) ? "YSDR" : "YSCR");
        post.setNarrative(narrative);
        // Each entry takes its own timestamp when it is built.
        post.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return post;
    }
}
