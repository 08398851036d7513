package com.dalnovex.accounting.stateTrans.api;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 年末/切换：分录转分币种业务单元
 */
public interface StateTranService {

    /**
     * 综合业务系统分录(bs_gl_post)转为业务单元多层账分录mul_gl_post
     */
    void convertBsBusiUnit(List<BsGlPost> bsGlPosts, StepContext stepContext);

    /**
     * 综合账务系统分录(gl_post)转为业务单元多层账分录mul_gl_post
     */
    void convertGlBusiUnit(List<GlPost> glPosts, StepContext stepContext);
}
