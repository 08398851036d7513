package com.dalnovex.accounting.stateTrans.api;

import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 年末/切换：分录汇总转多层账(业务单元)分录汇总mul_gl_post_group
 */
public interface CoaGroupService {

    /**
     * 总账分录汇总(gl_post_group)按业务单元明细的源币种记入业务单元
     */
    void coaPostGroup(List<GlPostGroup> glPostGroups, StepContext stepContext);

    /**
     * 多层账分录(mul_gl_post)按业务单元、机构、币种、科目等要素汇总
     */
    void coaMulPostGroup(List<MulGlPost> mulGlPosts, StepContext stepContext);
}
