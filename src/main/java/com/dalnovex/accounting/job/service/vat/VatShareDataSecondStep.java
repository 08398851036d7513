/*
 * Runs a batch segment step over GlCompany items rather than branches, forwarding segment setup
 * and each chunk to VatShareAdjustBranchDataService. Its name suffix getGlCompanyStep differs from
 * the two vatShareSegment steps. Partition and condition hooks are inherited unchanged.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlCompany;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.service.vatCmptShare.VatShareAdjustBranchDataService;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @Description 批量报表计算--共享数据
 */
@Component
public class VatShareDataSecondStep extends BaseSegmentStep<GlCompany, GlCompany> {

    /**
     * 此类实现: 获取分行公司机构代码信息
     */
    @Resource
    private VatShareAdjustBranchDataService vatShareAdjustBranchDataService;

    
    @Override
    public String getNamePace(String param) {
        final String params = "getGlCompanyStep";
        String nameSpace = null;
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        // With the namespace "vat" this returns "vat.getGlCompanyStep", and with no namespace the
        // class from getTClass() supplies the prefix.
        return nameSpace + "." + params;
    }


    @Override
    public void beforeSegment(StepContext stepContext) {
        vatShareAdjustBranchDataService.beforeSegment(stepContext);
    }

    public void writeChunk(final StepContext stepContext, List<GlCompany> item) {
        // The list of GlCompany items goes to genReport as given.
        vatShareAdjustBranchDataService.genReport(stepContext, item);
    }
}
