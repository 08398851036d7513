/*
 * Turns one intraday transaction record into a result unit holding the record, its generated
 * postings and any derived settlement postings. Generation is delegated to GenPostComponent with
 * no batch cache, so parameters come from the database and the business unit stays null. A
 * business failure is captured in the unit instead of being thrown.
 */
package com.dalnovex.accounting.engine;

import com.dalnovex.accounting.business.entry.GenSalPostUnit;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlSystemSettlePostConvert;
import com.dalnovex.accounting.convert.BsGlPostToMulBuPostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.commons.exception.BusinessException;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 日间(实时)交易流水生成会计分录
 */
@Component
public class GenInpPostComponent {

    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private GlErrorCommon glErrorCommon;
    @Resource
    private GlStor glStor;

    /**
     * 按账务产品核算参数生成分录(GenPostComponent.dealGlTranHist)；无核算参数的流水入账标志为F，记入失败流水。
     * 系统按多法人清算(清算模式非0)时分录另记系统间清算分录；流水法人非本系统法人时另记跨业务单元分录。
     *
     * @param bsGlTranHist 已校验转换的交易流水
     * @return 生成结果
     */
    public GenSalPostUnit genPost(BsGlTranHist bsGlTranHist) {
        GenSalPostUnit unit = new GenSalPostUnit();
        // The record is added before generation so that it is returned whether or not generation
        // succeeds.
        unit.getBsGlTranHistList().add(bsGlTranHist);
        List<BsGlPost> posts;
        try {
            posts = genPostComponent.dealGlTranHist(bsGlTranHist, null, null);
        } catch (BusinessException e) {
            // On failure the record is marked F and an error record built from the exception is
            // added; the unit is returned with no postings.
            bsGlTranHist.setPostFlag("F");
            unit.getGlErrorTranHistList().add(glErrorCommon.createGlErrorTranHist(bsGlTranHist, e));
            return unit;
        }
        unit.getBsGlPostList().addAll(posts);
        GlSystem glSystem = glStor.getGlSystem();
        // System settlement postings are converted from the same postings and added only when the
        // multi-settle mode is set and is not "0".
        if (BusiUtil.isNotNull(glSystem.getMutiSettleMode()) && BusiUtil.isNotEquals(glSystem.getMutiSettleMode(), "0")) {
            unit.getGlSystemSettlePostList().addAll(BsGlPostToGlSystemSettlePostConvert.INSTANCE.to(posts));
        }
        // Cross-business-unit postings are added only when the record's company is set and differs
        // from the system company; a null company skips this step.
        if (BusiUtil.isNotNull(bsGlTranHist.getCompany()) && BusiUtil.isNotEquals(bsGlTranHist.getCompany(), glSystem.getCompany())) {
            unit.getMulBuPostList().addAll(BsGlPostToMulBuPostConvert.INSTANCE.to(posts));
        }
        return unit;
    }
}
