package com.dalnovex.accounting.engine;

import com.dalnovex.accounting.business.entry.GenSalPostUnit;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlSystemSettlePostConvert;
import com.dalnovex.accounting.convert.BsGlPostToMulBuPostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlProdAccountingDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 日间(实时)交易流水生成会计分录
 */
@Component
public class GenInpPostComponent {

    /**
     * 核算状态通配值
     */
    private static final String ALL = "ALL";

    @Resource
    private GlProdAccountingDao glProdAccountingDao;
    @Resource
    private GlErrorCommon glErrorCommon;
    @Resource
    private GlStor glStor;

    /**
     * 按账务产品核算参数(产品类型+核算状态，无则取核算状态ALL)生成一借一贷：产品科目记交易方向(未送为借)，
     * 对方科目记相反方向；冲正(X)流水金额取负。无核算参数的流水入账标志为F，记入失败流水。
     * 系统按多法人清算(清算模式非0)时分录另记系统间清算分录；流水法人非本系统法人时另记跨业务单元分录。
     *
     * @param bsGlTranHist 已校验转换的交易流水
     * @return 生成结果
     */
    public GenSalPostUnit genPost(BsGlTranHist bsGlTranHist) {
        GenSalPostUnit unit = new GenSalPostUnit();
        unit.getBsGlTranHistList().add(bsGlTranHist);
        GlProdAccounting accounting = getProdAccounting(bsGlTranHist.getProdType(), bsGlTranHist.getAccountingStatus());
        if (accounting == null) {
            accounting = getProdAccounting(bsGlTranHist.getProdType(), ALL);
        }
        if (accounting == null) {
            bsGlTranHist.setPostFlag("F");
            unit.getGlErrorTranHistList().add(glErrorCommon.createGlErrorTranHist(bsGlTranHist,
                    Exceptions.createException("GENPOST0002", bsGlTranHist.getProdType(), bsGlTranHist.getAccountingStatus())));
            return unit;
        }
        String crDrInd = BusiUtil.isEquals(bsGlTranHist.getCrDrInd(), "C") ? "C" : "D";
        BigDecimal amount = BusiUtil.isEquals(bsGlTranHist.getReversal(), "X") ? bsGlTranHist.getAmount().negate() : bsGlTranHist.getAmount();
        List<BsGlPost> posts = unit.getBsGlPostList();
        posts.add(post(bsGlTranHist, accounting.getGlCode(), crDrInd, amount));
        posts.add(post(bsGlTranHist, accounting.getSettleGlCode(), "C".equals(crDrInd) ? "D" : "C", amount));
        GlSystem glSystem = glStor.getGlSystem();
        if (BusiUtil.isNotNull(glSystem.getMutiSettleMode()) && BusiUtil.isNotEquals(glSystem.getMutiSettleMode(), "0")) {
            unit.getGlSystemSettlePostList().addAll(BsGlPostToGlSystemSettlePostConvert.INSTANCE.to(posts));
        }
        if (BusiUtil.isNotNull(bsGlTranHist.getCompany()) && BusiUtil.isNotEquals(bsGlTranHist.getCompany(), glSystem.getCompany())) {
            unit.getMulBuPostList().addAll(BsGlPostToMulBuPostConvert.INSTANCE.to(posts));
        }
        return unit;
    }

    private GlProdAccounting getProdAccounting(String prodType, String accountingStatus) {
        GlProdAccounting key = new GlProdAccounting();
        key.setProdType(prodType);
        key.setAccountingStatus(accountingStatus);
        return glProdAccountingDao.selectByPrimaryKey(key);
    }

    private static BsGlPost post(BsGlTranHist tranHist, String glCode, String crDrInd, BigDecimal amount) {
        BsGlPost post = new BsGlPost();
        post.setIndexId(GlSequences.getBsGlPostIndex());
        post.setReference(tranHist.getReference());
        post.setGlSeqNo(tranHist.getGlSeqNo());
        post.setSystemId(tranHist.getSystemId());
        post.setCompany(tranHist.getCompany());
        post.setBranch(tranHist.getBranch());
        post.setCcy(tranHist.getCcy());
        post.setGlCode(glCode);
        post.setCrDrInd(crDrInd);
        post.setAmount(amount);
        post.setPostDate(tranHist.getTranDate());
        post.setValueDate(tranHist.getTranDate());
        post.setStatus("O");
        post.setReversal(tranHist.getReversal());
        post.setTranType(tranHist.getTranType());
        post.setNarrative(tranHist.getNarrative());
        post.setSourceType(tranHist.getSourceType());
        post.setProdType(tranHist.getProdType());
        post.setDataFlag(tranHist.getDataFlag());
        post.setDataType("TRAN");
        post.setBalanceDealFlag("N");
        return post;
    }
}
