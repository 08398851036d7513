/*
 * Data access for batch file detail rows, using statements under the GlRptBatchFileDetail
 * namespace that getNameSpace hands to the base class.
 */
package com.dalnovex.accounting.job.report.batchdownload;

import com.dalnovex.accounting.dbmodel.GlRptBatchDetail;
import com.dalnovex.accounting.dbmodel.GlRptBatchFileDetail;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlRptBatchFileDetail数据处理类
 */
@Repository
public class GlRptBatchFileDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRptBatchFileDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 查询批量下载的文件数
     *
     * @return the int
     */
    public int glRptBatchDownFileCount() {
        // Returns the count from the named statement. The download step sizes its segments from
        // this number.
        return selectOne("glRptBatchDownFileCount");
    }

    /**
     * 根据批量交易详情获取批量文件详情
     *
     * @param batchDetail the batchDetail
     * @return batchFileDetail
     */
    public GlRptBatchFileDetail getFileDetailFromBatchDetail(GlRptBatchDetail batchDetail) {
        // Copies the seven fields that place a report within a batch into a probe: branch,
        // currency, export type, frequency, table number, sequence number and report date. It then
        // looks up the single matching file detail row.
        GlRptBatchFileDetail fileDetail = new GlRptBatchFileDetail();
        fileDetail.setBranch(batchDetail.getBranch());
        fileDetail.setCcy(batchDetail.getCcy());
        fileDetail.setExportType(batchDetail.getExportType());
        fileDetail.setFreqType(batchDetail.getFreqType());
        fileDetail.setTabNo(batchDetail.getTabNo());
        fileDetail.setSeqNo(batchDetail.getSeqNo());
        fileDetail.setReportDate(batchDetail.getReportDate());
        return selectOne(fileDetail);
    }
}
