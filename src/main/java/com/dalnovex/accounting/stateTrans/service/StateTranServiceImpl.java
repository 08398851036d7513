/*
 * Fans posts out to multi-currency business units. Each GL or BS post is copied into a MulGlPost
 * row for every business unit whose configured currencies include the post's currency. Each row
 * gets a fresh index, that unit, a company and a data flag naming the source, and all rows are
 * batch-inserted in one call. Both public entry points take the unit list from the step context
 * and delegate to the shared convert method.
 */
package com.dalnovex.accounting.stateTrans.service;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.stateTrans.api.StateTranService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 分录转分币种业务单元：分录记入以其币种为记账源币种的业务单元(mul_gl_post，data_flag为来源GL或BS)
 */
@Service
public class StateTranServiceImpl implements StateTranService {

    /** 综合账务系统分录转换的标志 */
    public static final String DATA_FLAG_GL = "GL";
    /** 综合业务系统分录转换的标志 */
    public static final String DATA_FLAG_BS = "BS";

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private MulGlPostDao mulGlPostDao;

    @Override
    @SuppressWarnings("unchecked")
    public void convertBsBusiUnit(List<BsGlPost> bsGlPosts, StepContext stepContext) {
        convert(bsGlPosts, (List<GlBusinessUnit>) stepContext.getParam("glBusiness"), DATA_FLAG_BS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void convertGlBusiUnit(List<GlPost> glPosts, StepContext stepContext) {
        convert(glPosts, (List<GlBusinessUnit>) stepContext.getParam("glBusi"), DATA_FLAG_GL);
    }

    private void convert(List<? extends GlPost> posts, List<GlBusinessUnit> units, String dataFlag) {
        if (BusiUtil.isNull(units)) {
            return;
        }
        // Unit-to-currency lists are loaded once per call, after the empty-unit check, and shared
        // by every post and unit pair.
        Map<String, List<String>> unitCcys = acMappingParamInitComponent.dealGlBusinessUnitInfo();
        List<MulGlPost> mulGlPosts = new ArrayList<>();
        for (GlPost post : posts) {
            for (GlBusinessUnit unit : units) {
                // A unit absent from the map gets an empty list and matches nothing. A post can
                // match several units: a USD post with units A [CNY, USD] and B [USD] yields two
                // rows.
                if (unitCcys.getOrDefault(unit.getBusinessUnit(), Collections.emptyList()).contains(post.getCcy())) {
                    MulGlPost mulGlPost = new MulGlPost();
                    // The copy comes first so that the fields set below override what was copied
                    // from the post.
                    BeanUtils.copyProperties(post, mulGlPost);
                    mulGlPost.setIndexId(GlSequences.getMulGlPostIndex());
                    mulGlPost.setBusinessUnit(unit.getBusinessUnit());
                    mulGlPost.setCompany(BusiUtil.nvl(post.getCompany(), unit.getCompany()));
                    mulGlPost.setDataFlag(dataFlag);
                    mulGlPosts.add(mulGlPost);
                }
            }
        }
        if (BusiUtil.isNotNull(mulGlPosts)) {
            mulGlPostDao.insertAddBatch(mulGlPosts);
        }
    }
}
