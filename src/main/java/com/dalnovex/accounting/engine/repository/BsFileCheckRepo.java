/*
 * Reads and updates file check registrations in the BsFileCheck namespace. Each query is built
 * from an example holding file type, transaction date and system id.
 */
package com.dalnovex.accounting.engine.repository;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 汇总文件与明细文件的核对登记
 */
@Repository
public class BsFileCheckRepo extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 该日该类汇总文件待核对(结束标志N未核对、F核对失败待重跑)的登记；未给来源系统时为全部系统
     */
    public List<BsFileCheck> getSumFileChecks(String sumFileType, Date runDate, String systemId) {
        BsFileCheck example = new BsFileCheck();
        example.setFileType(sumFileType);
        example.setTranDate(runDate);
        example.setSystemId(systemId);
        // A null systemId stays null in the example. The status filter lives in the
        // selectSumFileCheck statement, not here.
        return selectList("selectSumFileCheck", example);
    }

    /**
     * 来源系统该日该类明细文件的登记
     */
    public BsFileCheck getDetailFileChecks(String fileType, Date tranDate, String systemId) {
        BsFileCheck example = new BsFileCheck();
        example.setFileType(fileType);
        example.setTranDate(tranDate);
        example.setSystemId(systemId);
        // Uses the example-based selectOne, so only the three fields set here take part in
        // matching.
        return selectOne(example);
    }

    /**
     * 按登记号逐条更新核对结果
     */
    public void updateBsFileChecks(List<BsFileCheck> bsFileChecks) {
        // The updateBySeqNo statement is applied to each registration in the list through the base
        // batch update.
        updateAddBatch("updateBySeqNo", bsFileChecks);
    }
}
